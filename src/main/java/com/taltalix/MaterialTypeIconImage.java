/*
 * Defines a fixed set of material-type icons as shared instances, each naming one PNG file, and
 * indexes them both in display order and by filename. getMaterialImage loads an instance's picture
 * from the classpath, taking it from either a black or a white image folder, and does so only for
 * registered instances. The customizer saves the chosen filename and later looks it up with
 * getMaterialIconByFilename, so a filename maps back to the same shared instance.
 */
package com.taltalix;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MaterialTypeIconImage 
{
	/**
	 * Static initializers run in the order they appear, so these constants exist before the blocks
	 * below fill both indexes.
	 */
	public static final MaterialTypeIconImage TWO_D_OBJECT 		= new MaterialTypeIconImage("2d_object.png");
	public static final MaterialTypeIconImage THREE_D_OBJECT 	= new MaterialTypeIconImage("3d_object.png");
	public static final MaterialTypeIconImage ADUIO_BOOK		= new MaterialTypeIconImage("audio_book.png");
	public static final MaterialTypeIconImage BOOK				= new MaterialTypeIconImage("book.png");
	public static final MaterialTypeIconImage BOOK_ON_TAPE		= new MaterialTypeIconImage("book_on_tape.png");
	public static final MaterialTypeIconImage CALENDAR			= new MaterialTypeIconImage("calendar_event.png");
	public static final MaterialTypeIconImage CASSETTE			= new MaterialTypeIconImage("cassette.png");
	public static final MaterialTypeIconImage CD				= new MaterialTypeIconImage("cd.png");
	public static final MaterialTypeIconImage DVD				= new MaterialTypeIconImage("dvd.png");
	public static final MaterialTypeIconImage E_BOOK			= new MaterialTypeIconImage("e_book.png");
	public static final MaterialTypeIconImage INTERNET_RESOURCE	= new MaterialTypeIconImage("internet_resource.png");
	public static final MaterialTypeIconImage MAP				= new MaterialTypeIconImage("map.png");
	public static final MaterialTypeIconImage MICROFORM			= new MaterialTypeIconImage("microform.png");
	public static final MaterialTypeIconImage MUSIC				= new MaterialTypeIconImage("music.png");
	public static final MaterialTypeIconImage MUSIC_CD			= new MaterialTypeIconImage("music_cd.png");
	public static final MaterialTypeIconImage NEWSPAPER			= new MaterialTypeIconImage("newspaper.png");
	public static final MaterialTypeIconImage PHOTO				= new MaterialTypeIconImage("photo.png");
	public static final MaterialTypeIconImage PRINTED_MUSIC		= new MaterialTypeIconImage("printed_music.png");
	public static final MaterialTypeIconImage PROJECTED_MEDIA	= new MaterialTypeIconImage("projected_media.png");
	public static final MaterialTypeIconImage RECORD			= new MaterialTypeIconImage("record.png");
	public static final MaterialTypeIconImage VIDEO_CASSETTE	= new MaterialTypeIconImage("video_cassette.png");
	public static final MaterialTypeIconImage VIDEO_GAME		= new MaterialTypeIconImage("video_game.png");

	/**
	 * Display order for the preview list: all 22 constants, in the order they are added below.
	 */
	public static final List<MaterialTypeIconImage> registeredList = new ArrayList<MaterialTypeIconImage>();
	static
	{
		registeredList.add(TWO_D_OBJECT);
		registeredList.add(THREE_D_OBJECT);
		registeredList.add(ADUIO_BOOK);
		registeredList.add(BOOK);
		registeredList.add(BOOK_ON_TAPE);
		registeredList.add(CALENDAR);
		registeredList.add(CASSETTE);
		registeredList.add(CD);
		registeredList.add(DVD);
		registeredList.add(E_BOOK);
		registeredList.add(INTERNET_RESOURCE);
		registeredList.add(MAP);
		registeredList.add(MICROFORM);
		registeredList.add(MUSIC);
		registeredList.add(MUSIC_CD);
		registeredList.add(NEWSPAPER);
		registeredList.add(PHOTO);
		registeredList.add(PRINTED_MUSIC);
		registeredList.add(PROJECTED_MEDIA);
		registeredList.add(RECORD);
		registeredList.add(VIDEO_CASSETTE);
		registeredList.add(VIDEO_GAME);
	}

	/**
	 * Maps each filename to its instance; for example, "cd.png" maps to CD. A repeated filename
	 * would keep only the entry put last.
	 */
	public static final Hashtable<String, MaterialTypeIconImage> matTypeIconTable = new Hashtable<String, MaterialTypeIconImage>();
	static
	{
		matTypeIconTable.put(TWO_D_OBJECT.getImageName(), TWO_D_OBJECT);
		matTypeIconTable.put(THREE_D_OBJECT.getImageName(), THREE_D_OBJECT);
		matTypeIconTable.put(ADUIO_BOOK.getImageName(), ADUIO_BOOK);
		matTypeIconTable.put(BOOK.getImageName(), BOOK);
		matTypeIconTable.put(BOOK_ON_TAPE.getImageName(), BOOK_ON_TAPE);
		matTypeIconTable.put(CALENDAR.getImageName(), CALENDAR);
		matTypeIconTable.put(CASSETTE.getImageName(), CASSETTE);
		matTypeIconTable.put(CD.getImageName(), CD);
		matTypeIconTable.put(DVD.getImageName(), DVD);
		matTypeIconTable.put(E_BOOK.getImageName(), E_BOOK);
		matTypeIconTable.put(INTERNET_RESOURCE.getImageName(), INTERNET_RESOURCE);
		matTypeIconTable.put(MAP.getImageName(), MAP);
		matTypeIconTable.put(MICROFORM.getImageName(), MICROFORM);
		matTypeIconTable.put(MUSIC.getImageName(), MUSIC);
		matTypeIconTable.put(MUSIC_CD.getImageName(), MUSIC_CD);
		matTypeIconTable.put(NEWSPAPER.getImageName(), NEWSPAPER);
		matTypeIconTable.put(PHOTO.getImageName(), PHOTO);
		matTypeIconTable.put(PRINTED_MUSIC.getImageName(), PRINTED_MUSIC);
		matTypeIconTable.put(PROJECTED_MEDIA.getImageName(), PROJECTED_MEDIA);
		matTypeIconTable.put(RECORD.getImageName(), RECORD);
		matTypeIconTable.put(VIDEO_CASSETTE.getImageName(), VIDEO_CASSETTE);
		matTypeIconTable.put(VIDEO_GAME.getImageName(), VIDEO_GAME);
	}

	private static final String MAT_TYPE_ICON_B = "/com/taltalix/images/mattypeicons/black/";
	private static final String MAT_TYPE_ICON_W = "/com/taltalix/images/mattypeicons/white/";

	/**
	 * getMaterialImage uses the white folder for any value other than BLACK.
	 */
	public static final int BLACK = 0;
	public static final int WHITE = 1;

	private String m_sImageName;

	public MaterialTypeIconImage(String imageName)
	{ m_sImageName = imageName; }

	public String getImageName()
	{ return m_sImageName; }

	/**
	 * JList's default renderer shows toString, so this text is the label of each list row.
	 */
	public String toString()
	{ return m_sImageName; }

	public Image getMaterialImage()
	{ return getMaterialImage(BLACK); }

	/**
	 * contains uses equals, which this class does not override, so only the constant instances
	 * pass; a fresh MaterialTypeIconImage("cd.png") gets null. The path is the folder plus the
	 * file name: WHITE on CD gives /com/taltalix/images/mattypeicons/white/cd.png. Any exception
	 * during the lookup returns null.
	 */
	public Image getMaterialImage(int icon_type)
	{
		if(!registeredList.contains(this))
			return null;

		try
		{
			Image result =	Toolkit.getDefaultToolkit().getImage(
								getClass().getResource(
									(icon_type == BLACK ?
									MAT_TYPE_ICON_B : MAT_TYPE_ICON_W) + m_sImageName ) );
			return result;
		}
		catch(Exception e)
		{ return null; }
	}

	// convenience class methods
	//
	public static List<MaterialTypeIconImage> getAllMaterialIcons()
	{ return registeredList; }

	/**
	 * Returns null for a name that is not in the table, such as "NONE"; a null filename throws
	 * NullPointerException, because Hashtable rejects null keys.
	 */
	public static MaterialTypeIconImage getMaterialIconByFilename(String filename)
	{ return matTypeIconTable.get(filename); }
}
