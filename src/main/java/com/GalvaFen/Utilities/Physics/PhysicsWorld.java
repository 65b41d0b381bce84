/*
 * Steps a 2D rigid-body simulation at a fixed 1/80 s rate. It tracks bodies in active, disabled
 * and pending lists, and can index the active ones in a quad tree to find candidate pairs. animate
 * accumulates elapsed time and runs animateOneFrame once per whole step. Each frame admits pending
 * bodies and puts dynamic bodies outside the world bounds to sleep. It then animates the bodies
 * that overlap the active area and hands the collision candidates to collisionCheck, which pairs
 * them, groups their contacts and joints into islands, resolves each island and applies
 * depenetration. addBody sets each body's container to this world; onBodyEnabled and
 * onBodyDisabled queue changes that the next frame or flushChangedBodies applies.
 */
package com.GalvaFen.Utilities.Physics;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Physics.CollisionDetection.CollisionDetectionUtilities;
import com.GalvaFen.Utilities.Physics.Primitives.Box;
import com.GalvaFen.Utilities.QuadTree;

import java.util.ArrayList;
import java.util.List;

public class PhysicsWorld implements ContainerWorldProtocol
{
    /**
     * Bodies that were enabled as of the last frame. Each frame rebuilds this list through
     * activeBodies_swap, so disabled bodies drop out without anything being removed from the list
     * while it is being iterated.
     */
    public List<CollidableRigidBody> activeBodies = new ArrayList<CollidableRigidBody>();
    /**
     * Scratch list that collects the surviving bodies and is then swapped with activeBodies; it is
     * cleared straight after every swap.
     */
    List<CollidableRigidBody> activeBodies_swap = new ArrayList<CollidableRigidBody>();
    List<CollidableRigidBody> disabledBodies = new ArrayList<CollidableRigidBody>();
    /**
     * Bodies queued by onBodyEnabled; drained at the start of animateOneFrame or by
     * flushChangedBodies.
     */
    List<CollidableRigidBody> newBodies = new ArrayList<CollidableRigidBody>();
    /**
     * Bodies animated this frame whose checkForCollisions(true) returned true; filled by
     * animateOneFrame and cleared after collisionCheck.
     */
    List<CollidableRigidBody> collidableBodies = new ArrayList<CollidableRigidBody>();
    /**
     * Reused scratch list for one pair's contacts, cleared before each pair; islands receive the
     * same Contact objects through addAll.
     */
    List<Contact> collisions = new ArrayList<Contact>();
    /**
     * Contacts handed back by releaseIslandDrawContacts after resolving; they are kept until the
     * next collisionCheck releases them, so debug drawing shows the last frame's contacts.
     */
    List<Contact> drawContacts = new ArrayList<Contact>();
    List<CollisionIsland> islands = new ArrayList<CollisionIsland>();
    public float secondsPerFrame = 1.0f / 80.0f;
    /**
     * Leftover time not yet consumed by a whole fixed step.
     */
    float timer;
    Vector2f worldMin;
    Vector2f worldMax;
    /**
     * Region in which bodies are animated and collision-tested; it is clamped to the world bounds
     * at the start of every frame.
     */
    Vector2f activeAreaMin;
    Vector2f activeAreaMax;
    /**
     * When null, every collidable body is tested against every active body instead of using the
     * tree.
     */
    QuadTree physicsQuad;
    public Vector2f worldMin()
    {
        return worldMin;
    }
    public Vector2f worldMax()
    {
        return worldMax;
    }
    public Vector2f activeAreaMin()
    {
        return activeAreaMin;
    }
    public Vector2f activeAreaMax()
    {
        return activeAreaMax;
    }
    /**
     * Called after each pair's contacts are generated; with no statements, every generated contact
     * is kept.
     */
    public void pruneCollisions()
    {
    }
    /**
     * Combined elasticity is the average and friction is the product; e.g. elasticities 0.4 and
     * 0.8 give 0.6, frictions 0.4 and 0.8 give 0.32.
     */
    public void fillContactForBodyABodyB(Contact c, CollidableRigidBody bodyA, CollidableRigidBody bodyB)
    {
        c.BodyA = bodyA;
        c.BodyB = bodyB;
        c.elasticity = 0.5f * (bodyA.elasticity + bodyB.elasticity);
        c.friction = bodyA.friction * bodyB.friction;
    }
    /**
     * Uses A's island, else B's, merging B's into A's when both have different ones, and takes a
     * pooled island when neither has one. Only bodies with positive inverse mass that are affected
     * by other bodies get tagged. Static bodies therefore never carry an island and cannot join
     * two islands: two boxes resting on one static floor stay in separate islands unless they
     * touch each other.
     */
    public CollisionIsland getIslandForBodyABodyB(CollidableRigidBody bodyA, CollidableRigidBody bodyB)
    {
        CollisionIsland island = bodyA.island;
        if (island == null)
        {
            island = bodyB.island;
        }
        else if (bodyB.island != null)
        {
            if (bodyB.island != island)
            {
                island.mergeWith(bodyB.island);
            }
        }
        if (island == null)
        {
            island = CollisionIsland.getIsland();
            islands.add(island);
        }
        if (bodyA.inverseMass > 0 && bodyA.isAffectedByOtherBodies)
        {
            bodyA.island = island;
        }
        if (bodyB.inverseMass > 0 && bodyB.isAffectedByOtherBodies)
        {
            bodyB.island = island;
        }
        return island;
    }
    /**
     * Each collidable body is marked collisionChecked before its pairing, so a pair is tested
     * once: when A runs, B is unchecked and tested; when B runs later, A is already checked and
     * skipped.
     */
    public void subCollidewith(CollidableRigidBody body, CollidableRigidBody b )
    {
        if (body != b && !b.collisionChecked)
        {
            if (b.enabled())
            {
                if (b.checkForCollisions(false))//this could be expensive
                {
                    if (body.canCollideWithBody(b))
                    {
                        collisions.clear();
                        body.collideWithRigidBodyResults(b, collisions);
                        pruneCollisions();
                        int nContacts = collisions.size();
                        if (nContacts > 0)
                        {
                            for (Contact c : collisions)
                            {
                                // The body being processed is always BodyA, which the parent
                                // callbacks and island resolution receive.
                                fillContactForBodyABodyB(c, body, b);
                            }
                            boolean keepGoing = true;
                            // Either parent can veto the contacts by returning false; once the
                            // first parent vetoes, the second parent's callback is not invoked.
                            if (body.reportCollisions)
                            {
                                if (keepGoing)
                                {
                                    if (body.parent == null || body.parent.onCollisionForContactswithBody(body, collisions, b))
                                    {
                                        keepGoing = true;
                                    }
                                    else
                                    {
                                        keepGoing = false;
                                    }

                                }
                            }
                            if (b.reportCollisions)
                            {
                                if (keepGoing)
                                {
                                    if (b.parent == null || b.parent.onCollisionForContactswithBody(b, collisions, body))
                                    {
                                        keepGoing = true;
                                    }
                                    else
                                    {
                                        keepGoing = false;
                                    }
                                }
                            }
                            if (keepGoing)
                            {
                                CollisionIsland island = getIslandForBodyABodyB(body, b);
                                // Both dynamic and both affected go to level 1; both dynamic but
                                // one unaffected go to level 2; any pair with a zero inverse mass
                                // goes to level 3.
                                if (b.inverseMass > 0 && body.inverseMass > 0)
                                {
                                    if (b.isAffectedByOtherBodies && body.isAffectedByOtherBodies)
                                    {
                                        island.contactsLevel1.addAll(collisions);
                                    }
                                    else
                                    {
                                        island.contactsLevel2.addAll(collisions);
                                    }
                                }
                                else
                                {
                                    for (Contact c : collisions)
                                    {
                                        // Contacts against an immovable body are resolved with 90%
                                        // of their depth, e.g. a depth of 0.1 becomes 0.09.
                                        c.depth *= .9f;
                                    }
                                    island.contactsLevel3.addAll(collisions);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Tests the body against every item stored directly at this node, without any per-item bounds
     * filtering here.
     */
    public void subCollideBodyUsingQuadTree(CollidableRigidBody body, QuadTree current)
    {
        int nBodies = current.items.size();
        for (int i = 0; i < nBodies; i++)
        {
            CollidableRigidBody b = (CollidableRigidBody)current.items.get(i);
            subCollidewith(body, b);
        }
    }
    /**
     * Descends depth-first only into child quadrants that the body overlaps.
     */
    public void collideBodyUsingQuadTree_Children(CollidableRigidBody body, QuadTree current)
    {
        subCollideBodyUsingQuadTree(body, current);
        for (QuadTree q : current.SubQuadrants)
        {
            if (q.itemIntersectsQuad(body))
            {
                collideBodyUsingQuadTree_Children(body, q);
            }
        }
    }
    /**
     * body.myQuad must be set, since it is dereferenced at once. Ancestor nodes hold items that
     * span their child boundaries, so all of their items are tested before the body's own node and
     * its overlapping descendants.
     */
    public void collideBodyUsingQuadTree(CollidableRigidBody body)
    {
        QuadTree current = body.myQuad;
        //check against bodies in parent quadrants
        while (current.parent != null)
        {
            current = current.parent;
            subCollideBodyUsingQuadTree(body, current);
        }
        //and check against bodies in my quadrants sub quads
        collideBodyUsingQuadTree_Children(body, body.myQuad);
    }
    public void collisionCheck()
    {
        if (drawContacts != null)
        {
            for (Contact c : drawContacts)
            {
                Contact.releaseContact( c);
            }
            drawContacts.clear();
        }
        for (int i = 0; i < collidableBodies.size(); i++)
        {
            CollidableRigidBody body = collidableBodies.get(i);
            // Marked before pairing so that bodies processed later skip this one, which keeps each
            // pair from being tested twice.
            body.collisionChecked = true;
            for (Contact j : body.joints)
            {
                CollisionIsland island = getIslandForBodyABodyB(j.BodyA, j.BodyB);
                // The contains check stops the same joint from being added twice to an island when
                // another body lists it too.
                if (!island.contactsJoints.contains(j))
                {
                    island.contactsJoints.add(j);
                }
            }
            if (physicsQuad == null)
            {
                for (int k = 0; k < activeBodies.size(); k++)
                {
                    CollidableRigidBody b = activeBodies.get(k);
                    subCollidewith(body, b);
                }
            }
            else
            {
                collideBodyUsingQuadTree(body);
            }
        }
        // Islands are resolved only after every pair has been gathered, so merges made during
        // pairing are complete before any solving.
        for (CollisionIsland island : islands)
        {
            island.resolve();
            CollisionIsland.releaseIslandDrawContacts(island, drawContacts);
        }
        islands.clear();
        for (int i = 0; i < activeBodies.size(); i++)
        {
            CollidableRigidBody body = activeBodies.get(i);
            // Only bodies that joined an island this frame get depenetration and are woken;
            // resetting island to null leaves no stale island for the next frame.
            if (body.island != null)
            {
                body.applyDepen();
                if (body.isSleeping)
                {
                    body.wake();
                }
                body.island = null;
            }
        }
    }
    public void onBodyEnabled(CollidableRigidBody b)
    {
        if (!newBodies.contains(b))
        {
            newBodies.add(b);
            if (disabledBodies.contains(b))
            {
                disabledBodies.remove(b);
            }
        }
    }
    /**
     * Acts only while the body is still pending; a body that is already active is dropped by the
     * enabled() check in the next frame or flush.
     */
    public void onBodyDisabled(CollidableRigidBody b)
    {
        if (newBodies.contains(b))
        {
            newBodies.remove(b);
            if (!disabledBodies.contains(b))
            {
                disabledBodies.add(b);
            }
        }
    }
    /**
     * Removes the body from all three lists and from its quad-tree node, whichever of them hold
     * it.
     */
    public void removeBody(CollidableRigidBody b)
    {
        if (activeBodies.contains(b))
        {
            activeBodies.remove(b);
        }
        if (disabledBodies.contains(b))
        {
            disabledBodies.remove(b);
        }
        if (newBodies.contains(b))
        {
            newBodies.remove(b);
        }
        if (b.myQuad != null)
        {
            b.myQuad.removeItem(b);
        }
    }
    /**
     * Applies the same admission and enabled filtering as animateOneFrame but does no animation,
     * bounds check or collision pass.
     */
    public void flushChangedBodies()
    {
        for (CollidableRigidBody b : newBodies)
        {
            if (b.enabled())
            {
                if (!activeBodies.contains(b))
                {
                    activeBodies.add(b);
                    if (physicsQuad != null)
                    {
                        physicsQuad.insertItem(b);
                    }
                }
            }
            else
            {
                if (!disabledBodies.contains(b))
                {
                    disabledBodies.add(b);
                }
            }
        }
        newBodies.clear();
        for (int i = 0; i < activeBodies.size(); i++)
        {
            CollidableRigidBody b = activeBodies.get(i);
            if (!b.enabled())
            {
                disabledBodies.add(b);
                if (b.myQuad != null)
                {
                    b.myQuad.removeItem(b);
                }
            }
            else
            {
                activeBodies_swap.add(b);
            }
        }
        List<CollidableRigidBody> swap = activeBodies_swap;
        activeBodies_swap = activeBodies;
        activeBodies = swap;
        activeBodies_swap.clear();
    }
    public void animateOneFrame()
    {
        // With the constructor's unbounded active area, the first frame shrinks it to the world
        // box, i.e. x from -512 to 512 and y from -374 to 374.
        activeAreaMax.x = FloatMath.MIN(activeAreaMax.x, worldMax.x);
        activeAreaMax.y = FloatMath.MIN(activeAreaMax.y, worldMax.y);
        activeAreaMin.x = FloatMath.MAX(activeAreaMin.x, worldMin.x);
        activeAreaMin.y = FloatMath.MAX(activeAreaMin.y, worldMin.y);
        for (CollidableRigidBody b : newBodies)
        {
            if (b.enabled())
            {
                if (!activeBodies.contains(b))
                {
                    activeBodies.add(b);
                    if (physicsQuad != null)
                    {
                        physicsQuad.insertItem(b);
                    }
                }
            }
            else
            {
                if (!disabledBodies.contains(b))
                {
                    disabledBodies.add(b);
                }
            }
        }
        newBodies.clear();
        for (int i = 0; i < activeBodies.size(); i++)
        {
            CollidableRigidBody b = activeBodies.get(i);
            // Resets per-frame flags so the body can be paired and assigned to an island again
            // this frame.
            b.collisionChecked = false;
            b.island = null;
            // Only awake dynamic bodies are bounds-checked; e.g. a body at x = 600 exceeds
            // worldMax.x = 512, is put to sleep and its parent is told.
            if (b.inverseMass > 0)
            {
                if (!b.isSleeping)
                {
                    if (
                            b.position.x < worldMin.x
                            || b.position.x > worldMax.x
                            ||
                            b.position.y < worldMin.y
                                    ||
                                    b.position.y > worldMax.y
                    )
                    {
                        b.goToSleep();
                        if (b.parent != null)
                        {
                            b.parent.onHitPhysicsBoundary();
                        }
                    }
                }
            }
            // Bodies no longer enabled move to disabledBodies and leave the quad tree; the others
            // survive into the swap list.
            if (!b.enabled())
            {
                disabledBodies.add(b);
                if (b.myQuad != null)
                {
                    b.myQuad.removeItem(b);
                }
            }
            else
            {
                activeBodies_swap.add(b);
                // Bodies whose bounding box misses the active area stay active but are neither
                // animated nor collision-tested this frame.
                if (CollisionDetectionUtilities.Singleton().intersectAABBsMaxAMinAMaxBMinB(activeAreaMax, activeAreaMin, b.AABB_Max(), b.AABB_Min()))
                {
                    if (b.parent != null)
                    {
                        b.parent.prePhysicsLoop();
                    }
                    b.animate(secondsPerFrame);
                    if (b.checkForCollisions(true))
                    {
                        collidableBodies.add(b);

                    }
                }
            }
        }
        List<CollidableRigidBody> swap = activeBodies_swap;
        activeBodies_swap = activeBodies;
        activeBodies = swap;
        activeBodies_swap.clear();
        // Runs after the swap, so collisionCheck sees the rebuilt activeBodies and this frame's
        // collidableBodies.
        collisionCheck();
        collidableBodies.clear();
    }
    public void step()
    {
        animateOneFrame();
    }
    /**
     * For example, with timer at 0 and 0.03 s elapsed, two steps run (0.03 to 0.0175 to 0.005) and
     * 0.005 s carries over; the strict comparison leaves exactly one step's worth waiting.
     */
    public void animate(float secondsElapsed)
    {
        timer += secondsElapsed;
        while (timer > secondsPerFrame)
        {
            timer -= secondsPerFrame;
            animateOneFrame();
        }
    }
    public void debugRenderWithColorDrawContacts(Vector4f c, boolean dCont)
    {
        for (CollidableRigidBody b : activeBodies)
        {
            b.debugRenderWithColor(c);
        }
        if (dCont)
        {
            // Recreates the list if it has been set to null, so the loop below always has a list
            // to iterate.
            if (drawContacts == null)
            {
                drawContacts = new ArrayList<Contact>();
            }
            for (Contact cc : drawContacts)
            {
                cc.debugDraw();
            }
        }
    }
    public void debugRenderQuads()
    {
        if (physicsQuad != null)
        {
            physicsQuad.debugDraw();
        }
    }
    /**
     * Sets the world to a 1024 by 748 box centred on the origin, and leaves the active area
     * unbounded until the first frame clamps it.
     */
    public PhysicsWorld()
    {
        float maxX = 512;
        float maxY = 374;
        worldMin = new Vector2f(-maxX, -maxY);
        worldMax = new Vector2f(maxX, maxY);
        activeAreaMin = new Vector2f(-FloatMath.FLT_MAX, -FloatMath.FLT_MAX);
        activeAreaMax = new Vector2f(FloatMath.FLT_MAX, FloatMath.FLT_MAX);
    }
    /**
     * Empties the active and pending lists and takes active bodies out of the quad tree;
     * disabledBodies keeps its entries.
     */
    public void clear()
    {
        for (CollidableRigidBody b : activeBodies)
        {
            if (b.myQuad != null)
            {
                b.myQuad.removeItem(b);
            }
        }
        activeBodies.clear();
        newBodies.clear();
    }
    /**
     * Logs an error when the body is already tracked, then adds it anyway; enabled bodies go
     * straight to activeBodies without waiting for a frame.
     */
    public void addBody(CollidableRigidBody b)
    {
        if (activeBodies.contains(b) || disabledBodies.contains(b))
        {
            Log.e("Tag", String.format("double body add"));
        }
        if (b.enabled())
        {
            activeBodies.add(b);
            if (physicsQuad != null)
            {
                physicsQuad.insertItem(b);
            }
        }
        else
        {
            disabledBodies.add(b);
        }
        b.container = this;
    }
    /**
     * Inserts the bodies that are already active into the new tree; disabled bodies are inserted
     * only when a later frame admits them.
     */
    public void setPhysicsQuadTree(QuadTree q)
    {
        physicsQuad = q;
        for (CollidableRigidBody b : activeBodies)
        {
            if (physicsQuad != null)
            {
                physicsQuad.insertItem(b);
            }
        }
    }

    /**
     * Writes the body count, then for each active body its own data followed by position and
     * rotation; debugLoad reads back in this order.
     */
    public void debugSave(BinaryUtilities bwriter)
    {
        int nBodies = activeBodies.size();
        bwriter.writeInt(nBodies);
        for (CollidableRigidBody b : activeBodies)
        {
            b.write(bwriter);
            bwriter.writeVector2f(b.position);
            bwriter.writeFloat(b.rotation);
        }
    }

    /**
     * Reads in the order debugSave writes: body data, position, rotation. Loaded bodies start as a
     * Box with 0 as the second argument and get container-free entries that are inserted into the
     * quad tree when one is set.
     */
    public void debugLoad(BinaryUtilities breader)
    {
        // Clearing first means the loaded bodies replace the current active set instead of adding
        // to it.
        clear();
        int nBodies = breader.readInt();
        for (int i = 0; i < nBodies; i++)
        {
            CollidableRigidBody b = new CollidableRigidBody(new Box(), 0);
            b.read(breader);
            breader.readVector2f(b.position);
            b.rotation = breader.readFloat();
            // Called after position and rotation are read, so the derived data matches the loaded
            // pose.
            b.calculateDerivedData();
            activeBodies.add(b);
            if (physicsQuad != null)
            {
                physicsQuad.insertItem(b);
            }
        }
    }

    /**
     * Passes the check on to the quad tree when one is set.
     */
    public void zombieCheck() {
        if (activeBodies.size() <= 0) {
            disabledBodies.size();
        }
        if (physicsQuad != null) {
            physicsQuad.zombieCheck();
        }
    }
}
