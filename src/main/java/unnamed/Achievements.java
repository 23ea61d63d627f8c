/*
 * Keeps eight boolean flags and the whole tank in one record of an RMS store. When the class
 * loads, the static block fills the flags from the record's first bytes. flush writes the flags, a
 * timestamp, coins, tank values, fish, plants, decorations, lifeforms and visited links in that
 * order. load reads the fields back in the same order, skipping the flags, then runs the tank
 * forward by the time that passed, at most three days. active is true while a flush runs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

	// persistent flags (0: the first resume seen, 3: the second tank) and the save game, in RMS
public final class Achievements {
	private static final String storeName = "aquarium";
		// the longest time that a start applies to the tank
	private static final int maxAwaySeconds = 3 * 86400;
	/**
	 * Stored as the record's first eight bytes, one byte per flag, each written as 1 or 0.
	 */
	private static boolean flags[] = new boolean[8];
	public static boolean active = false;

	static {
		byte saved[] = read();
		for( int i = 0; saved != null && i < flags.length; i++ )
			flags[i] = saved[i] != 0;
	}

		// the save, or null: a new game
	private static byte[] read()
	{
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore( storeName, false );
			// Record 1 is the first record added to a new store, which flush does when the store
			// is empty.
			byte saved[] = store.getRecord( 1 );
			store.closeRecordStore();
			return saved;
		} catch( Exception e ) {
			// A store that does not exist yet makes openRecordStore throw, so a first run gets
			// null.
			try { if( store != null ) store.closeRecordStore(); } catch( Exception e2 ) {}
			return null;
		}
	}

	public static boolean isSet( int i )
	{
		return flags[i];
	}

	public static void setFlag( int i, boolean on )
	{
		flags[i] = on;
	}

		// restores the save, and applies the time that passed since it was written
	public static void load()
	{
		byte saved[] = read();
		if( saved == null ) return;
		try {
			DataInputStream in = new DataInputStream( new ByteArrayInputStream( saved ) );
			// The flags were already read when the class loaded.
			in.skipBytes( flags.length );
			long time = in.readLong();
			FishGame.coins = in.readShort();
			AquariumGame.hasPump = in.readBoolean();
			AquariumGame.hasLight = in.readBoolean();
			AquariumGame.foodDropBudget = in.readInt();
			AquariumGame.pelletDropBudget = in.readInt();
			AquariumGame.oxygen = in.readInt();
			AquariumGame.waterQuality = in.readInt();
			AquariumGame.dirtCount = in.readInt();
			for( int i = 0; i < AquariumGame.dirtCount; i++ )
				AquariumGame.dirtX[i] = in.readShort();
			// The count was written as a byte; each spawnFish call appends one fish, so the loop
			// only has to count down.
			for( int i = in.readByte(); --i >= 0; )
			{
				byte species = in.readByte();
				String name = in.readUTF();
				boolean fry = in.readBoolean();
				AquariumGame.Fish f = AquariumGame.spawnFish( species, name, fry );
				f.life = in.readInt();
				f.hunger = in.readInt();
				f.ageSeconds = in.readInt();
			}
			for( int i = in.readByte(); --i >= 0; )
				AquariumGame.plant( in.readByte(), in.readShort(), in.readShort() );
			for( int i = 0; i < Config.slotCount; i++ )
				AquariumGame.inventoryX[i] = in.readShort();
			for( int i = 0; i < Config.itemCount; i++ )
				AquariumGame.lifePresent[i] = in.readBoolean();
			// Lifeform positions are not saved; they are spread again from the flags just read.
			AquariumGame.placeLifeforms();
			GameEngine.linksVisited = in.readByte();
			long away = System.currentTimeMillis() - time;
			// The gap is clamped to 0 to 3 days in milliseconds, so a clock set back gives 0 and
			// five days away gives 259200000, which still fits an int.
			AquariumGame.advance( (int) Math.min( Math.max( away, 0 ), maxAwaySeconds * 1000L ) );
			FishGame.resumeReady = false;
		} catch( Exception e ) {
			// A failed read leaves every field read before the error with its restored value.
			ResourceLoader.logError( "In load: the save" );
		}
	}

	public static void flush( boolean unused )
	{
		active = true;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream( bytes );
			for( int i = 0; i < flags.length; i++ )
				out.writeBoolean( flags[i] );
			// load subtracts this from the current time to find how long the game was away.
			out.writeLong( System.currentTimeMillis() );
			out.writeShort( FishGame.coins );
			out.writeBoolean( AquariumGame.hasPump );
			out.writeBoolean( AquariumGame.hasLight );
			out.writeInt( AquariumGame.foodDropBudget );
			out.writeInt( AquariumGame.pelletDropBudget );
			out.writeInt( AquariumGame.oxygen );
			out.writeInt( AquariumGame.waterQuality );
			out.writeInt( AquariumGame.dirtCount );
			for( int i = 0; i < AquariumGame.dirtCount; i++ )
				out.writeShort( AquariumGame.dirtX[i] );
			out.writeByte( AquariumGame.fishCount );
			for( int i = 0; i < AquariumGame.fishCount; i++ )
			{
				AquariumGame.Fish f = AquariumGame.fishes[i];
				out.writeByte( f.species );
				out.writeUTF( f.name.text );
				out.writeBoolean( f.isFry );
				out.writeInt( f.life );
				out.writeInt( f.hunger );
				out.writeInt( f.ageSeconds );
			}
			int plants = 0;
			for( int i = 0; i < AquariumGame.algaePlants.length; i++ )
				if( AquariumGame.algaePlants[i] != null ) plants++;
			// Only non-null plants are counted, so the count matches the entries written below.
			out.writeByte( plants );
			for( int i = 0; i < AquariumGame.algaePlants.length; i++ )
			{
				ImageStrip p = AquariumGame.algaePlants[i];
				if( p == null ) continue;
				out.writeByte( p.type );
				out.writeShort( p.x );
				out.writeShort( p.y + p.imageHeight );
			}
			for( int i = 0; i < Config.slotCount; i++ )
				out.writeShort( AquariumGame.inventoryX[i] );
			for( int i = 0; i < Config.itemCount; i++ )
				out.writeBoolean( AquariumGame.lifePresent[i] );
			out.writeByte( GameEngine.linksVisited );
			byte saved[] = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore( storeName, true );
			// The first save adds record 1 and later saves overwrite it, so the store always holds
			// a single record.
			if( store.getNumRecords() == 0 )
				store.addRecord( saved, 0, saved.length );
			else
				store.setRecord( 1, saved, 0, saved.length );
			store.closeRecordStore();
		} catch( Exception e ) {
			ResourceLoader.logError( "In save: " + e );
		}
		active = false;
	}
}
