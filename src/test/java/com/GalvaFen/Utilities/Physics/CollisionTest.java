/*
 * Exercises the physics code directly: circle and capsule contact generation, writing a RigidBody
 * to BinaryUtilities and reading it back, and an impulse's effect on a disc's linear and angular
 * velocity.
 */
package com.GalvaFen.Utilities.Physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Physics.CollisionDetection.CapsuleCollision;
import com.GalvaFen.Utilities.Physics.CollisionDetection.CircleCollision;
import com.GalvaFen.Utilities.Physics.Primitives.Capsule;
import com.GalvaFen.Utilities.Physics.Primitives.Circle;
import com.GalvaFen.Utilities.Physics.Primitives.InfiniteLine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollisionTest {
	@Test
	public void overlappingCirclesGiveOneContactAtTheMidpoint() {
		Circle a = new Circle();
		a.radius = 2;
		Circle b = new Circle();
		b.radius = 3;
		b.position.setValueFromX(4, 0);
		List<Contact> results = new ArrayList<Contact>();

		CircleCollision.Singleton().collideCirclewithCircleresults(a, b, results);

		assertEquals(1, results.size());
		Contact c = results.get(0);
		// The centres are 4 apart and the radii sum to 5, so the depth is 5 - 4 = 1; the normal of
		// -1 along x points from b towards a.
		assertEquals(1, c.depth, 1e-5);
		assertEquals(2, c.point.x, 1e-5);
		assertEquals(-1, c.normal.x, 1e-5);

		results.clear();
		// A gap of 6 exceeds 2 + 3.
		b.position.setValueFromX(6, 0);
		CircleCollision.Singleton().collideCirclewithCircleresults(a, b, results);
		assertTrue("circles 6 apart with radii 2 and 3 do not touch", results.isEmpty());
	}

	@Test
	public void crossingCapsulesGetAUnitNormal() {
		Capsule a = new Capsule(new Vector2f(8, 2));
		Capsule b = new Capsule(new Vector2f(8, 2));
		// A quarter turn makes the two capsules cross at right angles.
		b.rotation.setAsRotationZ((float) (Math.PI / 2));
		List<Contact> results = new ArrayList<Contact>();
		CapsuleCollision.Singleton().collideCapsuleAwithCapsuleBresults(a, b, results);
		assertEquals(1, results.size());
		assertEquals(1, results.get(0).normal.length(), 1e-5);
	}

	@Test
	public void aBodyWithAnInfiniteLineReadsBack() {
		BinaryUtilities data = new BinaryUtilities(true);
		new RigidBody(new InfiniteLine(), 0).write(data);
		data.resetForReading();
		RigidBody back = new RigidBody(new Circle(), 1);
		// back starts with a circle, yet after reading it holds exactly one primitive, the line,
		// so reading replaces the primitives rather than appending to them.
		back.read(data);
		assertEquals(1, back.primitives.size());
		assertEquals(PhysicsPrimitive.PRIMITIVE_INFINITELINE, back.primitives.get(0).primitiveType());
	}

	/** A disc struck along its edge turns as a disc does, with inertia m·r²/2. */
	@Test
	public void aDiscStruckAtItsEdgeSpinsByItsInertia() {
		RigidBody disc = new RigidBody(new Circle(new Vector2f(2, 2)), 1);
		// The push is along +y at a point off the centre along x, so it both moves and turns the
		// disc.
		disc.addImpulseinDirectionAtPoint(3, new Vector2f(0, 1), new Vector2f(1, 0));
		assertEquals(2, disc.angularVelocity, 1e-5);
		assertEquals(1, disc.velocity.y, 1e-5);
	}
}
