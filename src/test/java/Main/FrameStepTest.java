package Main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.*;

/** The flight's turns and per-frame steps at the emulator's frames of 2 or 3 ms (InputState, MathUtil). */
public class FrameStepTest {

	@BeforeClass
	public static void boot() {
		Device.startToMenu();
	}

	@Test
	public void withThrustOffTheSpeedFallsByTheDrag() {
		FlightTest.launchStep8();
		// The first press starts the thrust, and the second, given at full speed, stops it.
		Device.press(FlightTest.KEY_1);
		Device.until("full speed", () -> FlightTest.ship().getSpeedFactor() >= 1f, 5000);
		Device.press(FlightTest.KEY_1);
		float before = FlightTest.ship().getSpeedFactor();
		Device.sleep(3000);
		// the first hull's drag is 100 a second: 300 in 3 s, a fifth of the top speed
		assertTrue("slowed: " + FlightTest.ship().getSpeedFactor(), FlightTest.ship().getSpeedFactor() < before - 0.1f);
	}

	@Test
	public void aHullThatTurnsUnder500ASecondTurns() {
		FlightTest.launch(7, () -> Codec.newShip(3), null);
		FlightTest.settle();
		Vector3 before = forward();
		long start = System.currentTimeMillis();
		Device.hold(Device.LEFT, 1000);
		long held = System.currentTimeMillis() - start;
		Vector3 after = forward();
		// The dot product of two vectors of length 4096, divided by 4096 twice, gives the cosine.
		// Acos times 2048 over pi turns it into units of 4096 to a turn, so a quarter turn reads
		// 1024.
		double turned = Math.acos(((double) before.x * after.x + (double) before.y * after.y + (double) before.z * after.z) / 4096 / 4096) * 2048 / Math.PI;
		// hull 3 turns 416 a second (4096 to a full turn)
		assertTrue("turned " + turned + " in " + held + " ms", turned > 416 * held / 1000 / 2);
	}

	@Test
	public void pastTheBoundNearStraightUpThePitchBackTurns() {
		FlightTest.launch(7, null, null);
		FlightTest.settle();
		Device.hold(Device.DOWN, 5000);
		// a yaw near the vertical drifts the heading past the bound (rounding in normalize and setDirection)
		Device.hold(Device.LEFT, 3000);
		Device.hold(Device.RIGHT, 3000);
		int past = forward().y;
		assertTrue("past the bound: " + past, past > 3900);
		Device.hold(Device.UP, 1000);
		assertTrue("lowered from " + past + " to " + forward().y, forward().y < 3900);
	}

	@Test
	public void aFlashFadesOverItsTime() {
		FlightTest.launch(2, null, null);
		FlightTest.settle();
		// a hit on the shield: blue at 255, for 10 s
		FlightTest.world().flash(4);
		Device.sleep(1000);
		float blue = ((Float) Device.field(FlightTest.world(), "flashBlue")).floatValue();
		assertTrue("a tenth gone after 1 s: " + blue, blue > 200 && blue < 250);
	}

	/**
	 * The ship's forward axis, scaled to the 4096 that the angle and bound checks assume.
	 */
	static Vector3 forward() {
		Vector3 h = new Vector3(0, 0, 4096);
		h.applyRotation(FlightTest.ship().transform.getOrientation());
		return h;
	}
}
