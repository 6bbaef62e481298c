/*
 * Unit checks with no emulator loop for the text reader, the object list and the player's energy,
 * hurt and extra-life rules.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest {
	@Test
	public void theTextReaderDropsTheCarriageReturnOfEachLine() {
		// "6" is read as a number, the next line gives four CSV numbers, and "end" must come back
		// without a carriage return.
		TextReader data = new TextReader("6\r\n16,150,450,130\r\nend");
		assertEquals(6, data.readInt());
		TextReader line = new TextReader(data.readLine());
		assertEquals(16, line.readCsvInt());
		assertEquals(150, line.readCsvInt());
		assertEquals(450, line.readCsvInt());
		assertEquals(130, line.readCsvInt());
		assertEquals("end", data.readLine());
	}

	@Test
	public void removeAtClosesTheGap() {
		ObjectList list = new ObjectList();
		list.add("a");
		list.add("b");
		list.add("c");
		list.removeAt(1);
		assertEquals(2, list.size);
		assertEquals("a", list.get(0));
		assertEquals("c", list.get(1));
		list.add("d");
		assertEquals("d", list.get(2));
	}

	@Test
	public void theSpinCostsTwoEnergyDownToNone() throws Exception {
		Player p = new Player("/player/hero.png");
		p.reset();
		p.energy = 3;
		p.spin();
		assertEquals(Player.SPIN, p.state);
		assertEquals(1, p.energy);
		p.state = Player.NORMAL;
		p.spin();
		assertEquals(0, p.energy);
		p.state = Player.NORMAL;
		p.spin();
		assertEquals("no energy, no spin", Player.NORMAL, p.state);
	}

	@Test
	public void theSecondHitCostsALifeAndRefillsEnergyButNotWhileBlinking() throws Exception {
		Player p = new Player("/player/hero.png");
		p.reset();
		p.energy = 5;
		p.hurt();
		assertTrue(p.wounded);
		assertEquals(3, p.lives);
		p.state = Player.NORMAL;
		p.hurt();
		assertEquals("blinking, the hero can't be hit", 3, p.lives);
		p.blinkTimer = 0;
		p.hurt();
		assertEquals(2, p.lives);
		assertEquals(25, p.energy);
		assertTrue(p.lifeLost);
		assertFalse(p.wounded);
	}

	@Test
	public void anExtraLifeComesEvery3000Points() throws Exception {
		Player p = new Player("/player/hero.png");
		p.reset();
		p.addScore(2975);
		assertEquals(3, p.lives);
		p.addScore(25);
		assertEquals(4, p.lives);
		p.addScore(2900);
		assertEquals(4, p.lives);
		p.addScore(100);
		assertEquals(5, p.lives);
	}
}
