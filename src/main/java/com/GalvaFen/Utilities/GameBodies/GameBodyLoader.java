/*
 * Turns body records in a binary stream into GameBody instances and back. Each record starts with
 * an int type code; file-backed types then hold a content name whose file is loaded into a
 * separate reader, inline types hold their own serialized body, and every record ends with a
 * unique name string. GameBodyCollection calls both methods once per child, after its child count
 * and before each child's rotation and position, so reader and writer must consume exactly the
 * same fields per type or every later child is misread.
 */
package com.GalvaFen.Utilities.GameBodies;

import android.util.Log;

import com.GalvaFen.Obrador.Animal;
import com.GalvaFen.Obrador.Fence;
import com.GalvaFen.Obrador.GardenBody;
import com.GalvaFen.Obrador.Zombie;
import com.GalvaFen.Obrador.ZombieSpawn;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.ParticleMachine.ParticleMachine;

public class GameBodyLoader
{
	public static GameBody loadBodyGameInstance(BinaryUtilities breader, GameInstance gameInstanice)
	{
		return loadBodyGameInstanceBlockBody(breader, gameInstanice, null);
	}
	/**
	 * block is the collection doing the loading when called from GameBodyCollection.read, and null
	 * from loadBodyGameInstance. The result is null when the type is unknown or unsupported or its
	 * content load is rejected, and in each of those cases the rest of the record is still
	 * consumed.
	 */
	public static GameBody loadBodyGameInstanceBlockBody(BinaryUtilities breader, GameInstance gameInstanice, GameBody block)
	{
		GameBody body = null;
		
		//get the bodyType
		int bodyType = breader.readInt();
		
		String name = null;
		
		// Most file-backed types follow one pattern: read the content name, load that file into a
		// fresh reader, and build the body from that reader rather than from breader.
		switch(bodyType)
		{
		case GameBody.GAMEBODYTYPE_ANIMAL:
			{
				name = breader.readString();

				BinaryUtilities binReader = new BinaryUtilities();
				// A non-null result from loadFileintoFileType is treated as failure: the unique
				// name still waiting in breader is read and discarded and null is returned, so the
				// next record starts at the right place.
				if( ContentManager.Singleton().loadFileintoFileType(name, binReader, "Animal") != null )
				{
					breader.readString();
					return body;
				}

				body = new Animal(binReader, name, gameInstanice);
			}
			break;
		case GameBody.GAMEBODYTYPE_ZOMBIE:
			{
				name = breader.readString();

				BinaryUtilities binReader = new BinaryUtilities();
				if( ContentManager.Singleton().loadFileintoFileType(name, binReader, "ZombieMon") != null)
				{
					breader.readString();
					return body;
				}

				body = new Zombie(binReader, name, gameInstanice);
			}
			break;
		case GameBody.GAMEBODYTYPE_GARDEN:
		{
			name = breader.readString();

			BinaryUtilities binReader = new BinaryUtilities();
			if( ContentManager.Singleton().loadFileintoFileType(name, binReader, "Garden") != null)
			{
				breader.readString();
				return body;
			}

			body = new GardenBody(binReader, name, gameInstanice);
		}
		break;
		case GameBody.GAMEBODYTYPE_GUN:
			{
				name = breader.readString();

				BinaryUtilities binReader = new BinaryUtilities();
				if( ContentManager.Singleton().loadFileintoFileType(name, binReader, "Gun") != null)
				{
					breader.readString();
					return body;
				}

				body = new GunBody(binReader, name, gameInstanice);
			}
			break;
		case GameBody.GAMEBODYTYPE_MISSILE:
			{
				name = breader.readString();

				BinaryUtilities binReader = new BinaryUtilities();
				if( ContentManager.Singleton().loadFileintoFileType(name, binReader, "Missile") != null)
				{
					breader.readString();
					return body;
				}

				body = new MissileBody(binReader, name, gameInstanice);
			}
			break;
		case GameBody.GAMEBODYTYPE_GRENADE:
			{
				name = breader.readString();

				BinaryUtilities binReader = new BinaryUtilities();
				if( ContentManager.Singleton().loadFileintoFileType(name, binReader, "Grenade") != null)
				{
					breader.readString();
					return body;
				}

				body = new GrenadeBody(binReader, name, gameInstanice);
			}
			break;
		case GameBody.GAMEBODYTYPE_MINE:
		{
			name = breader.readString();

			BinaryUtilities binReader = new BinaryUtilities();
			if( ContentManager.Singleton().loadFileintoFileType(name, binReader, "Mine") != null )
			{
				breader.readString();
				return body;
			}

			body = new MineBody(binReader, name, gameInstanice);
		}
		break;
		case GameBody.GAMEBODYTYPE_FENCE:
			{
				name = breader.readString();

				BinaryUtilities binReader = new BinaryUtilities();
				if( ContentManager.Singleton().loadFileintoFileType(name, binReader, "Fence") != null)
				{
					breader.readString();
					return body;
				}

				body = new Fence(binReader, name, gameInstanice);
			}
			break;
		case GameBody.GAMEBODYTYPE_TURRET:
			{
				name = breader.readString();

				BinaryUtilities binReader = new BinaryUtilities();
				if( ContentManager.Singleton().loadFileintoFileType(name, binReader, "Turret") != null)
				{
					breader.readString();
					return body;
				}

				body = new Turret(binReader, name, gameInstanice);
			}
			break;
		case GameBody.GAMEBODYTYPE_ANIBODY:
			{
				name = breader.readString();
				
				BinaryUtilities binReader = new BinaryUtilities();
				if(ContentManager.Singleton().loadFileintoFileType(name, binReader, "AniGameBody") != null)
				{
					breader.readString();
					return body;
				}
				
				body = new AniGameBody(binReader, name, gameInstanice);
			}
			break;
		case GameBody.GAMEBODYTYPE_RIGIDBODY:
			{
				name = breader.readString();
				
				BinaryUtilities binReader = new BinaryUtilities();
				
				if(ContentManager.Singleton().loadFileintoFileType(name, binReader, "RigidGameBody") != null)
				{
					breader.readString();
					return body;
				}
				
				body = new RigidGameBody(binReader, name, gameInstanice);
			}
			break;
		case GameBody.GAMEBODYTYPE_PARTICLEMACHINE:
			{
				name = breader.readString();
				
				BinaryUtilities binReader = new BinaryUtilities();
				
				if(ContentManager.Singleton().loadFileintoFileType(name, binReader, "ParticleMachine") != null)
				{
					breader.readString();
					return body;
				}
				
				body = new ParticleMachine(binReader, name, gameInstanice);
			}
			break;

		// These three types carry their own record inline in this stream instead of a content
		// name, matching writeBodytoWriter, which calls write for them; name is still null when
		// they are built.
		case GameBody.GAMEBODYTYPE_PHYS:
			{
				//Not good practice to read in name
				//as EmptyPhysicsGameBody must never be used
				//as a fully formed independent object
				body = new EmptyPhysicsGameBody(breader, name, gameInstanice);
			}
			break;

		case GameBody.GAMEBODYTYPE_PROJECTILE:
			{
				//Not good practice to read in name
				//as ProjectileBody must never be used
				//as a fully formed independent object
				body = new ProjectileBody(breader, name, gameInstanice);
			}
			break;
		case GameBody.GAMEBODYTYPE_ZOMBIESPAWN:
			{
				body = new ZombieSpawn(breader, name, gameInstanice);
			}
			break;
		// Types that the writer names but this reader can't build are skipped, name and
		// unique name, so the stream stays aligned and the caller gets null.
		case GameBody.GAMEBODYTYPE_COMPLEX:
		case GameBody.GAMEBODYTYPE_SKIPPYOBJECT:
		case GameBody.GAMEBODYTYPE_DESTRUCTABLEOBJECT:
		case GameBody.GAMEBODYTYPE_SKIPPYCANNON:
		case GameBody.GAMEBODYTYPE_SUBLEVEL:
		case GameBody.GAMEBODYTYPE_DOTKOBJECT:
		case GameBody.GAMEBODYTYPE_DOTKATTACK:
			breader.readString();
		// An unknown code, -1 included, consumes only the unique name, which matches the writer:
		// for a code it doesn't list it writes just the type and unique name, so a record of -1
		// then "noname" reads back as null with the stream aligned.
		default:
			Log.e("Tag", String.format("bad body type %d", bodyType));
			breader.readString();
			return body;
		}
		
		// Every built body takes its unique name from the string that ends its record, after the
		// type-specific data.
		body.uniqueName = breader.readString(); 
		
		return body;
	}

	/**
	 * Writes the type int, then either the content name or the body's inline record, then the
	 * unique name; the branches must mirror loadBodyGameInstanceBlockBody, since the reader has no
	 * length field to skip a mismatched record.
	 */
	public static void writeBodytoWriter(GameBody gameBody, BinaryUtilities bwriter)
	{
		int gameBodyType = gameBody.gameBodyType();

		bwriter.writeInt(gameBodyType);
		switch(gameBodyType)
		{
			case GameBody.GAMEBODYTYPE_ANIBODY:
			case GameBody.GAMEBODYTYPE_RIGIDBODY:
			case GameBody.GAMEBODYTYPE_PARTICLEMACHINE:
			case GameBody.GAMEBODYTYPE_COMPLEX:
			case GameBody.GAMEBODYTYPE_ZOMBIE:
			case GameBody.GAMEBODYTYPE_GUN:
			case GameBody.GAMEBODYTYPE_MISSILE:
			case GameBody.GAMEBODYTYPE_GRENADE:
			case GameBody.GAMEBODYTYPE_MINE:
			case GameBody.GAMEBODYTYPE_SKIPPYOBJECT:
			case GameBody.GAMEBODYTYPE_DESTRUCTABLEOBJECT:
			case GameBody.GAMEBODYTYPE_SKIPPYCANNON:
			case GameBody.GAMEBODYTYPE_SUBLEVEL:
			case GameBody.GAMEBODYTYPE_GARDEN:
			case GameBody.GAMEBODYTYPE_ANIMAL:
			case GameBody.GAMEBODYTYPE_TURRET:
			case GameBody.GAMEBODYTYPE_FENCE:
			case GameBody.GAMEBODYTYPE_DOTKOBJECT:
			case GameBody.GAMEBODYTYPE_DOTKATTACK:
				bwriter.writeString(gameBody.name);
				break;
			case GameBody.GAMEBODYTYPE_PHYS:
			case GameBody.GAMEBODYTYPE_ZOMBIESPAWN:
			case GameBody.GAMEBODYTYPE_PROJECTILE:
				gameBody.write(bwriter);
				break;
			// Codes not listed, such as -1 or the missile, grenade and mine collection types,
			// write nothing between the type and the unique name.
			default:
				Log.e("Tag", String.format("bad body type %d", gameBodyType));
				break;
			}

		bwriter.writeString(gameBody.uniqueName);
	}
}
