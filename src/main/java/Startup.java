/*
 * MIDlet that hooks a GameScreen up to pause, return and quit commands and shows VservManager ads
 * when the game starts and ends. On the first startApp call, the static flag is set and the start
 * ad is shown. A later startApp call goes through startMainApp, which puts the screen on the
 * display and starts it. Quit stops the screen first and then shows the end ad. constructorMainApp
 * must have built the screen before startMainApp or destroyApp runs.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Startup
		extends MIDlet
		implements CommandListener{
	
       private Display display;
        private GameScreen screen;
        private Command pauseCommand;
        private Command returnCommand;
        private Command quitCommand;
        /**
         * Stays true after the first startApp, so every later startApp call goes straight to
         * startMainApp.
         */
        static boolean isStartInstanceRunning;
        static Hashtable configHashTable;

        public final void startMainApp() {
            this.display = Display.getDisplay(this);
            this.display.setCurrent(this.screen);
            this.screen.start();
        }

        public final void destroyApp(boolean unconditional) {
            this.screen.stop();
        }

        protected final void pauseApp() {
            this.screen.pause();
        }

        public final void commandAction(Command command, Displayable displayable) {
            if (command == quitCommand) {
                destroyApp(/*unconditional*/ true);
                
                // A new table is built here with the end-ad keys, which end in _end to go with
                // showAtEnd.
                configHashTable = new Hashtable();
        		configHashTable.put("showAt","both");
        		configHashTable.put("appId_end","1745");
        		configHashTable.put("categoryId","23");
        		configHashTable.put("viewMandatory_end","true");
        		
        		new VservManager(this, configHashTable).showAtEnd();
                
            } else if (command == pauseCommand) {
                screen.pause();
            } else if (command == returnCommand) {
                screen.resume();
            }
        }

	public void constructorMainApp() {

		//create the commands
		pauseCommand = new Command("pause", Command.BACK, 3);
		returnCommand = new Command("return", Command.BACK, 3);
		quitCommand = new Command("quit", Command.STOP, 3);

		try {
			//instantiate the screen
			screen = new GameScreen();

			//register the commands and set the screen
			//to listen to the commands
			screen.addCommand(pauseCommand);
			screen.addCommand(returnCommand);
			screen.addCommand(quitCommand);		
			screen.setCommandListener(this);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
	
        protected void startApp() {
        	if(isStartInstanceRunning == true){
        		
        		startMainApp();
        	} else {
        		isStartInstanceRunning=true;
            	
            	configHashTable = new Hashtable();
    			//  Shows the Ad on your App Start, add required configurations below
            	configHashTable.put("showAt","both");
            	configHashTable.put("appId_start","1745");
            	configHashTable.put("categoryId","23");
            	configHashTable.put("viewMandatory_start","true");
            	new VservManager(this, configHashTable).showAtStart();
    			
        	}
		}
}
