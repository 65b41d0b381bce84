/*
 * Builds asset paths of the form Content/[extra/]game/fileType/filename and loads them through
 * BinaryUtilities. A lazily created shared instance carries the current game and an optional extra
 * directory, both public fields that steer every path. For example, game "Zombie", no extra, type
 * "Gun" and filename "a\b.dat" give "Content/Zombie/Gun/a/b.dat". Existence checks open and close
 * the asset, and loads report failure through an empty result.
 */
package com.GalvaFen.Utilities;


import java.io.IOException;

public class ContentManager {
	
	public static final String FILETYPES_IMAGE = "Image", FILETYPES_PM = "ParticleMachine",
			// Zombie
			FILETYPES_FENCE = "Fence", FILETYPES_GARDEN = "Garden",
			FILETYPES_FONT = "Font", FILETYPES_MISSILE = "Missile", FILETYPES_TURRET = "Turret", FILETYPES_MINE = "Mine",
			FILETYPES_SOUND = "Sound",
			FILETYPES_ZOMBIE = "ZombieMon",
			FILETYPES_GUN = "Gun",
			FILETYPES_GRENADE = "Grenade",
			FILETYPES_ZOMBIEDEFENSELEVEL = "ZombieDefenseLevel",
			FILETYPES_ANIGAMEBODY = "AniGameBody",
			FILETYPES_COMPLEXGAMEBODY = "ComplexGameBody",
			FILETYPES_RIGIDGAMEBODY = "RigidGameBody",
			FILETYPES_PHYSTEST = "PhysicsTest",
			// Mudskipper
			FILETYPES_SKIPPYOBJECT = "SkippyObject", FILETYPES_SKIPPYCANNON = "SkippyCannon", FILETYPES_SUBLEVEL = "SubLevel", FILETYPES_DESTRUCTABLEOBJECT = "DestructableObject", FILETYPES_MUDSKIPPERSECTION = "MudskipperSection", FILETYPES_MUDSKIPPERLEVEL = "MudskipperLevel",
			// Monstrous
			FILETYPES_ANIMAL = "Animal", FILETYPES_ANISPRITE = "AniSprite";
	
	// games
	public static final String
			GAMES_ZOMBIE = "Zombie",
			GAMES_DOTK = "DOTK",
			GAMES_MUDSKIPPER = "Mudskipper", GAMES_MONSTROUS = "Monstrous";
	
	static ContentManager cmSingleton = null;
	
	// for using basically as a singleton
	public static ContentManager Singleton() {
		// Created on first call and kept afterwards; later changes to currentGame affect every
		// caller.
		if(cmSingleton == null) {
			cmSingleton = new ContentManager();
		}
		return cmSingleton;
	}
	
	public boolean isLocal() {
		return true;
	}
	
	public String currentGame = GAMES_ZOMBIE;
	public String localContentDirectoryExtra = "";
	public String PathSeperator = "/";
	
	public String localFileTypeDirectory(String fileType) {
		String fdir = "Content";
		
		String ftypestr = fileType;
		ftypestr = String.format("%s%s%s", currentGame, PathSeperator, ftypestr);
		
		// The extra directory goes between Content and the game only when it is non-empty.
		if(localContentDirectoryExtra.length() > 0) {
			ftypestr = String.format("%s%s%s", localContentDirectoryExtra, PathSeperator, ftypestr);
		}
		fdir = String.format("%s%s%s", fdir, PathSeperator, ftypestr);
		
		return fdir;
	}
	
	public String localFullFilenameForFileFileType(String filename, String fileType) {
		// Backslashes are converted so that paths written with either separator resolve.
		String returnString = filename.replace("\\", PathSeperator);
		returnString = String.format("%s%s%s", localFileTypeDirectory(fileType), PathSeperator, returnString);
		
		return returnString;
	}
	
	/**
	 * Any IOException from open counts as missing.
	 */
	public boolean fileExistsFileType(String filename, String fileType) {
		boolean ret = false;
		
		String fullName = localFullFilenameForFileFileType(filename, fileType);
		
		try {
			// Opening and immediately closing the asset is the whole test.
			GLSingleton.assets.open(fullName).close();
			ret = true;
		} catch(IOException e) {
			ret = false;
		}
		
		return ret;
	}
	
	public String loadFileintoFileType(String filename, BinaryUtilities result, String fileType) {
		
		String ret = null;
		
		String fullName = localFullFilenameForFileFileType(filename, fileType);
		
		// The dot test covers the whole path, so a dot in any directory name also stops ".png"
		// from being added.
		if(!fullName.contains(".")) {
			fullName = String.format("%s.png", fullName);
		}
		
		result.setDataFromFile(fullName);
		
		// Returns null on success; an empty file also gives 0 bytes and is reported as not found.
		if(result.dataLength() == 0) {
			ret = "File not found";
		}
		
		return ret;
	}
	
}
