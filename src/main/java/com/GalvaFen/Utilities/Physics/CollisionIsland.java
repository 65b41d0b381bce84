/*
 * Groups contacts and joints that must be resolved together, and keeps a static pool of islands
 * that every caller shares. A caller takes an island with getIsland, fills its lists, calls
 * resolve, and hands it back with releaseIslandDrawContacts, which empties it and returns it to
 * the pool. mergeWith moves all contacts from another island into this one. Contacts sit in three
 * levels plus a joint list. resolve runs each stage across the lists before moving on to the next
 * stage, and handles joint depenetration separately.
 */
package com.GalvaFen.Utilities.Physics;

import com.GalvaFen.Utilities.Physics.Joints.ConstrainedJoint;

import java.util.ArrayList;
import java.util.List;

// A set of contacts that are resolved together
public class CollisionIsland
{
  //all of the contacts that are part of this island
  public List<Contact> contactsJoints = new ArrayList<Contact>();
  public List<Contact> contactsLevel1 = new ArrayList<Contact>();
  public List<Contact> contactsLevel2 = new ArrayList<Contact>();
  public List<Contact> contactsLevel3 = new ArrayList<Contact>();

  
  static List<CollisionIsland> islandReserve = new ArrayList<CollisionIsland>();
  
  /**
   * Takes the first pooled island if there is one and removes it, so two callers never hold the
   * same island; otherwise it allocates a new one.
   */
  public static CollisionIsland getIsland()
  {
    CollisionIsland Island;
    if (islandReserve.size() > 0)
    {
      Island = islandReserve.get(0);
      islandReserve.remove(0);
    }
    else
    {
      Island = new CollisionIsland();
    }
    
    return Island;
  }

  public static void releaseIslandDrawContacts(CollisionIsland island, List<Contact> drawContacts)
  {
    island.clearWithDrawContacts(drawContacts);
    islandReserve.add(island);
  }
  
  public CollisionIsland()
  {
  }
  
  /**
   * When drawContacts is given, the contacts are passed to it instead of being released to the
   * Contact pool, so they stay usable after the island is cleared. With null they are released.
   */
  public void subClearDrawContacts(List<Contact> contacts, List<Contact> drawContacts)
  {
    for (Contact info : contacts)
    {
      if (drawContacts != null)
        drawContacts.add(info);
      else
        Contact.releaseContact(info);
    }
    
    contacts.clear();
  }
  
  /**
   * Joint entries are only dropped; unlike the three contact levels, they are neither released nor
   * passed on.
   */
  public void clearWithDrawContacts(List<Contact> drawContacts)
  {
    this.subClearDrawContacts(contactsLevel1, drawContacts);
    this.subClearDrawContacts(contactsLevel2, drawContacts);
    this.subClearDrawContacts(contactsLevel3, drawContacts);
    contactsJoints.clear();
  }

  public static void resolveInit(List<Contact> contacts)
  {
    for (Contact info : contacts)
    {
      info.resolveInit();
    }
  }
  
  public static void resolveVelocity(List<Contact> contacts)
  {
    for (Contact info : contacts)
    {
      info.resolveVelocity();
    }
  }
  
  public static void resolveDepen(List<Contact> contacts)
  {
    for (Contact info : contacts)
    {
      info.resolveDepen();
    }
  }
  
  /**
   * Both bodies of each contact apply their depenetration, so a body shared by several contacts
   * applies it once per contact.
   */
  public static void applyDepen(List<Contact> contacts)
  {
    for (Contact info : contacts)
    {
      info.BodyA.applyDepen();
	  info.BodyB.applyDepen();
    }
  }

  /**
   * Every entry must be a ConstrainedJoint, or the cast throws.
   */
  public static void doExtraDepen(List<Contact> contacts)
  {
    for (Contact info : contacts)
    {
      ((ConstrainedJoint)info).doExtraDepen();
    }
  }
  
  /**
   * Init and velocity run over all four lists first, then depenetration runs for the three contact
   * levels. Joints come last: their bodies apply depenetration, and the joints are re-initialised,
   * resolved, applied and re-initialised again. This way doExtraDepen works from the bodies as
   * they stand after the latest applyDepen.
   */
  public void resolve()
  {
    this.resolveInit(contactsLevel1);
    this.resolveInit(contactsLevel2);
    this.resolveInit(contactsLevel3); 
    this.resolveInit(this.contactsJoints);
    
    this.resolveVelocity(contactsLevel1);
    this.resolveVelocity(contactsLevel2);
    this.resolveVelocity(contactsLevel3);
    this.resolveVelocity(this.contactsJoints);
      
    this.resolveDepen(contactsLevel1);
    this.resolveDepen(contactsLevel2);
    this.resolveDepen(contactsLevel3);
    
    this.applyDepen(this.contactsJoints);
    this.resolveInit(this.contactsJoints);
    
    this.resolveDepen(this.contactsJoints);
	    	
    this.applyDepen(this.contactsJoints);

    this.resolveInit(this.contactsJoints);
    
    this.doExtraDepen(this.contactsJoints);
  }
  
  /**
   * Leaves the other island empty, so releasing it afterwards cannot release or pass on the moved
   * contacts a second time.
   */
  public void mergeWith(CollisionIsland otherIsland)
  {
    this.contactsLevel1.addAll(otherIsland.contactsLevel1);
    otherIsland.contactsLevel1.clear();

    this.contactsLevel2.addAll(otherIsland.contactsLevel2);
    otherIsland.contactsLevel2.clear();

    this.contactsLevel3.addAll(otherIsland.contactsLevel3);
    otherIsland.contactsLevel3.clear();

    this.contactsJoints.addAll(otherIsland.contactsJoints);
    otherIsland.contactsJoints.clear();
  }
}
