/*
 * Saves and restores game data in MIDP record stores: an options store, a save store and a preview
 * store per slot, and numbered setting stores. Every write deletes the store, recreates it and
 * adds one freshly encoded byte array, and every read takes the record whose id is one below
 * getNextRecordID. A full save goes from the static Codec and Game fields through
 * serializeGameState into bytes, and readGameState decodes those bytes field by field into a new
 * GameState, so both must list the same fields in the same order and widths. Units and missions
 * nest through writeUnit/writeMission and readUnit/readMission, which share two guard fields to
 * stop back-references. One store field is shared by every method, so one store operation must
 * finish before another starts.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Transfer
{
	/**
	 * Handle for whichever record store a method has open. Each method opens it, uses it, closes
	 * it and sets it back to null on success, so after a failed call it may still point at a
	 * store.
	 */
	private RecordStore store = null;
	/**
	 * lastWrittenUnit and lastWrittenMission keep writeUnit and writeMission from recursing forever
	 * when a unit and its mission refer to each other. Each holds the unit or mission being written
	 * and is cleared once that is written.
	 */
	private Unit lastWrittenUnit;
	private Mission lastWrittenMission;
	
	/**
	 * Reads the previews of slots 0 to 3 in order. A slot whose preview store is missing or
	 * unreadable gives a null entry, so callers must check each element.
	 */
	public final GameState[] loadAllPreviews()
	{
		GameState[] states = new GameState[4];
		for(int i = 0; i < states.length; i++)
		{
			states[i] = loadPreview(i);
		}
		return states;
	}
	
	/**
	 * Returns whatever readSlot yields, which is null when the slot store cannot be opened or
	 * read.
	 */
	public final GameState loadSlot(int pos)
	{
		GameState state = new GameState();
        state = readSlot(pos);
		return state;
	}
	
	public final void loadOptions()
	{
		try
		{
			// Opening with createIfNecessary false throws when the store is absent. This first
			// open-and-close swallows that, the second open below throws again, and the outer
			// catch then leaves every option at its current value.
			try
			{
				this.store = RecordStore.openRecordStore("GOF2_Options", false);
				this.store.closeRecordStore();
			}
			catch (RecordStoreException e) { }

			this.store = RecordStore.openRecordStore("GOF2_Options", false);
			// Each save deletes and recreates the store before adding one record, so the newest
			// record id is one below the next id: a fresh store's first record gets id 1, and
			// getNextRecordID then returns 2.
			byte[] data = this.store.getRecord(this.store.getNextRecordID() - 1);
	         
	        final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
	         
	        final DataInputStream input = new DataInputStream(byteStream);
	         
	        // Read in the order saveOptions writes: three booleans, two ints and one boolean, 12
	        // bytes in all (1+1+1+4+4+1). A shorter record throws EOFException, which is swallowed
	        // after the earlier fields have already been assigned.
	        Game.soundOn = input.readBoolean();
	        Game.musicOn = input.readBoolean();
	        Game.vibrationOn = input.readBoolean();
	        Game.volume = input.readInt();
	        Game.brightness = input.readInt();
	        Game.fullscreen = input.readBoolean();
	 
			input.close();
	        byteStream.close(); 
	         
	        this.store.closeRecordStore();
	        this.store = null;
		}
		catch (RecordStoreException e) { }
		catch (IOException e) { }
	}
	
	public final void saveOptions()
    {
       try
       {
    	   // Deleting first leaves the store holding only the record added below, which
    	   // loadOptions relies on. A missing store makes delete throw, and that is ignored.
    	   RecordStore.deleteRecordStore("GOF2_Options");
       }
       catch (RecordStoreException e) { }

       try
       {
            store = RecordStore.openRecordStore("GOF2_Options", true);
       }
       catch (RecordStoreException e) { }
       byte[] data = null;
       DataOutputStream dos = null;
       ByteArrayOutputStream out = null;
       try
       {
    	   out = new ByteArrayOutputStream();
    	   dos = new DataOutputStream(out);
           dos.writeBoolean(Game.soundOn);
           dos.writeBoolean(Game.musicOn);
           dos.writeBoolean(Game.vibrationOn);
           dos.writeInt(Game.volume);
           dos.writeInt(Game.brightness);
           dos.writeBoolean(Game.fullscreen);
           dos.close();
           out.close();
           // Closing a ByteArrayOutputStream does not clear its buffer, so toByteArray after close
           // still returns all 12 bytes.
           data = out.toByteArray();
           
           store.addRecord(data, 0, data.length);
		   store.closeRecordStore();
           store = null;
       }
       catch (IOException e) { }
       catch (RecordStoreException e) { e.printStackTrace(); } 
    }
	
	/**
	 * Each read consumes a fixed width (boolean 1 byte, short 2, int 4, long 8, UTF a 2-byte
	 * length plus its bytes), so one mismatch with the writer shifts every later field. Any
	 * exception prints a message and returns the GameState with the fields read so far and
	 * defaults for the rest.
	 */
	public final GameState readGameState(byte[] array)
	{
		final ByteArrayInputStream byteStream = new ByteArrayInputStream(array);
		final DataInputStream input = new DataInputStream(byteStream);
		GameState state = new GameState();
        try
        {
        	// The loop bound comes from the GameState array, while the writer used
        	// Registry.getUnlockedUnits(); both lengths must agree.
        	for (int i = 0; i < state.unlockedUnits.length; i++)
        	{
        		state.unlockedUnits[i] = input.readBoolean();
        	}
        	state.jumps = input.readInt();
        	state.turnCounter = input.readInt();
        	state.playTime = input.readLong();
        	state.score = input.readInt();
        	state.savedEnergy = input.readInt();
        	state.savedShield = input.readInt();
        	state.savedAmmo = input.readInt();
        	state.stockpile = input.readInt();
            state.passageTimeLeft = input.readInt();
            state.stage = input.readInt();
            // Main mission first, then side job, matching the writer's getMission then getJob. An
            // id of -1 yields Mission.NONE.
            state.main = readMission(input);
            state.side = readMission(input);
            state.passageKind = input.readInt();
            // Holds the id of Codec.getCurrentStore() at save time.
            state.stationId = input.readInt();
            state.failures = input.readInt();
            state.earnings = input.readInt();
            state.credits = input.readInt();
            state.health = input.readInt();
            state.shield = input.readInt();
            state.fuel = input.readInt();
            // Bounds come from the current Codec arrays but values go into the GameState arrays,
            // so each GameState array must be at least as long as its Codec counterpart.
            for (int i = 0; i < Codec.shipUnlocked.length; i++)
        	{
            	state.shipUnlocked[i] = input.readBoolean();
        	}
        	for (int i = 0; i < Codec.weaponUnlocked.length; i++)
        	{
        		state.weaponUnlocked[i] = input.readBoolean();
        	}
        	state.mission = input.readInt();
        	state.missionStep = input.readInt();
        	state.gold = input.readInt();
        	state.gems = input.readInt();
        	for (int i = 0; i < Codec.squadUnlocked.length; i++)
        	{
        		state.squadUnlocked[i] = input.readBoolean();
        	}
        	state.pilots = input.readInt();
        	for (int i = 0; i < Codec.baseUnlocked.length; i++)
        	{
        		state.baseUnlocked[i] = input.readBoolean();
        	}
        	state.research = input.readInt();
        	state.seed = input.readLong();
        	state.morale = input.readInt();
        	state.ore = input.readInt();
        	state.gas = input.readInt();
        	state.armor = input.readInt();
            // Discards the constant 1 that serializeGameState writes after armor.
            input.readInt();
            state.penalty = input.readInt();
            state.multiplier = input.readInt();
            state.mode = input.readInt();
            state.difficulty = input.readInt();
            state.energy = input.readInt();
            state.crystals = input.readInt();
            // The writer prefixes the medal values with their count, so this array is sized from
            // the record. A count of 0 gives an empty array.
            state.medalValues = new int[input.readInt()];
            for (int i = 0; i < state.medalValues.length; i++)
            {
            	state.medalValues[i] = input.readInt();
            }
            final int referenceId = input.readInt();
            // The locker is rebuilt from its reference type id. An id outside
            // ResourceTable.getReferenceTypes() throws and ends the load at this point.
            state.locker = ResourceTable.getReferenceTypes()[referenceId].createReference();
            state.locker.setValue(input.readInt());
            final int itemCount = input.readInt();
            ItemData[] items = null;
            // A count of 0, written when the locker had no item array, leaves the locker's items
            // unset. Inside, -1 marks an empty entry written as a lone int, so no quantity or flag
            // follows it.
            if(itemCount > 0)
            {
                items = new ItemData[itemCount];
                for(int k = 0; k < itemCount; k++)
                {
                	final int typeId = input.readInt();
                    if(typeId == -1)
                    {
                    	items[k] = null;
                    }
                    else
                    {
                    	final int quantity = input.readInt();
                    	// Each item is recreated from its type with the saved quantity and the
                    	// type's default count. Only the active flag is applied on top, because
                    	// locker items carry no level in the record.
                    	items[k] = ResourceTable.getItemTypes()[typeId].createItem(quantity, ResourceTable.getItemTypes()[typeId].getDefaultCount());
                    	items[k].setActive(input.readBoolean());
                    }
                }
                state.locker.setItems(items);
            }
            final int extraCount = input.readInt();
            ItemData[] extras = null;
            // Unlike locker items, each extra is four fields, type, quantity, level and active, 13
            // bytes with no empty marker.
            if(extraCount > 0)
            {
                extras = new ItemData[extraCount];
                for(int l = 0; l < extraCount; l++)
                {
                    final int typeId = input.readInt();
                    final int quantity = input.readInt();
                    final int level = input.readInt();
                    final boolean active = input.readBoolean();
                    extras[l] = ResourceTable.getItemTypes()[typeId].createItem(quantity, ResourceTable.getItemTypes()[typeId].getDefaultCount());
                    extras[l].setLevel(level);
                    extras[l].setActive(active);
                }
                state.locker.setExtras(extras);
            }
            final Equipment hangar[] = new Equipment[3];
            // Runs one step past the array. Indices 0 to 2 fill hangar and index 3 becomes
            // state.ship, matching the writer's hangar-then-ship order.
            for(int i = 0; i < hangar.length + 1; i++)
            {
                Equipment equipment = null;
                final short equipmentId = input.readShort();
                // A short of -1 marks an empty hangar slot or no ship, and nothing else follows
                // for that entry.
                if(equipmentId == -1)
                {
                	equipment = null;
                }
                else
                {
                	// Equipment comes from the registry by id, then its items, references and
                	// units are overlaid, each list only when its count is positive.
                	equipment = Registry.getEquipmentById(equipmentId);
                	final int shipItemCount = input.readInt();
                	ItemData[] shipItems = null;
                	if(shipItemCount > 0)
                	{
                		shipItems = new ItemData[shipItemCount];
                		for(int j = 0; j < shipItemCount; j++)
                		{
                			final int typeId = input.readInt();
                			final int quantity = input.readInt();
                			final int level = input.readInt();
                			shipItems[j] = ResourceTable.getItemTypes()[typeId].createItem(quantity, ResourceTable.getItemTypes()[typeId].getDefaultCount());
                			shipItems[j].setLevel(level);
                			shipItems[j].setActive(input.readBoolean());
                		}
                		equipment.setItems(shipItems);
                	}
                	final int referenceCount = input.readInt();
                	Reference[] references = null;
                	if(referenceCount > 0)
                	{
                		references = new Reference[referenceCount];
                		for(int j = 0; j < referenceCount; j++)
                		{
                			final int id = input.readInt();
                			references[j] = ResourceTable.getReferenceTypes()[id].createReference();
                			references[j].setValue(input.readInt());
                		}
                		equipment.setReferences(references);
                	}
                	final int unitCount = input.readInt();
                	Unit[] units = null;
                	if(unitCount > 0)
                	{
                		units = new Unit[unitCount];
                		for(int j = 0; j < unitCount; j++)
                		{
                			units[j] = readUnit(input);
                		}
                		equipment.setUnits(units);
                	}
                }
                // With hangar.length 3, passes 0, 1 and 2 fill hangar and pass 3 sets state.ship.
                if(i == hangar.length)
                {
                	state.ship = equipment;
                }
                else
                {
                    hangar[i] = equipment;
                }
            }
            state.hangar = hangar;
            // The counter count comes from the current Codec counters, not from the record, so the
            // number of counters must be the same at save and load. All values in the array are
            // overwritten.
            final int counters[] = Codec.getCounters().toArray();
            for(int i = 0; i < counters.length; i++)
            {
            	counters[i] = input.readInt();
            }
            // Discards the two constant 1s written after the counters.
            input.readInt();
            input.readInt();
            state.counters = new IntList();
            state.counters.setValues(counters);
            // Player count and each player's stats length come from the current Codec players, so
            // both must match what was saved. An empty name becomes null, reversing the writer's
            // mapping of null to "".
            final Player[] players = new Player[Codec.getPlayers().length];
            for(int i = 0; i < players.length; i++)
            {
            	players[i] = new Player(Codec.getPlayers()[i].getStats());
            	final Player player = players[i];
            	for(int j = 0; j < player.stats.length; j++)
            	{
            		player.stats[j] = input.readInt();
            	}
            	player.id = input.readInt();
            	player.active = input.readBoolean();
            	player.score = input.readInt();
            	player.rank = input.readInt();
            	String name = input.readUTF();
                if(name.equals(""))
                {
                	name = null;
                }
                player.name = name;
            }
            state.players = players;
            // The writer emits -1 when there are no achievements, so any count of 0 or less leaves
            // state.achievements null.
            final int achievementCount = input.readInt();
            if(achievementCount > 0)
            {
            	final Achievement[] achievements = new Achievement[achievementCount];
            	for(int i = 0; i < achievements.length; i++)
            	{
            		final int id = input.readInt();
            		final int level = input.readInt();
            		final int value = input.readInt();
            		String title = input.readUTF();
                	if(title.equals(""))
                	{
                		title = null;
                	}
                	// The record holds id, level, value, title, but the constructor takes id,
                	// title, value, level.
                	achievements[i] = new Achievement(id, title, value, level);
            	}
            	state.achievements = achievements;
            }
            else
            {
            	state.achievements = null;
            }
            // A count of -1 means no names. The command fields are read only when the count is
            // positive.
            final int nameCount = input.readInt();
            if(nameCount > 0)
            {
                final String names[] = new String[nameCount];
                for(int j = 0; j < names.length; j++)
                {
                	names[j] = input.readUTF();
                }
                state.names = names;
                state.commandCount = input.readInt();
                state.extra = input.readInt();
                // The command bytes carry their own length prefix, which sizes this array.
                state.commands = new byte[input.readInt()];
                for(int j = 0; j < state.commands.length; j++)
                {
                	state.commands[j] = input.readByte();
                }
            }
            else
            {
            	state.names = null;
            }
            state.tokens = input.readInt();
            // The record stores no lengths for the map arrays, so they are sized from the current
            // Codec arrays, as the writer's loops were.
            state.mapUnlocked = new boolean[Codec.mapUnlocked.length];
            for(int j = 0; j < Codec.mapUnlocked.length; j++)
            {
            	state.mapUnlocked[j] = input.readBoolean();
            }
            state.mapScores = new int[Codec.mapScores.length];
            for(int j = 0; j < Codec.mapScores.length; j++)
            {
            	state.mapScores[j] = input.readInt();
            }
            state.mapStars = new int[Codec.mapStars.length];
            for(int j = 0; j < Codec.mapStars.length; j++)
            {
            	state.mapStars[j] = input.readInt();
            }
            state.tileMap = new byte[Codec.tileMap.length];
            for(int j = 0; j < Codec.tileMap.length; j++)
            {
            	state.tileMap[j] = input.readByte();
            }
            state.tileFlags = new byte[Codec.tileFlags.length];
            for(int j = 0; j < Codec.tileFlags.length; j++)
            {
            	state.tileFlags[j] = input.readByte();
            }
            // Crew size also comes from Codec.getCrew(), matching the writer, which writes one
            // unit per crew entry with no count.
            state.crew = new Unit[Codec.getCrew().length];
            for(int j = 0; j < state.crew.length; j++)
            {
            	state.crew[j] = readUnit(input);
            }
            // These 25 tip flags follow the writer's Game flags one for one, but land in GameState
            // rather than Game.
            state.tip300Shown = input.readBoolean();
            state.tip301Shown = input.readBoolean();
            state.tip302Shown = input.readBoolean();
            state.tip303Shown = input.readBoolean();
            state.tip304Shown = input.readBoolean();
            state.tip305Shown = input.readBoolean();
            state.tip306Shown = input.readBoolean();
            state.tip307Shown = input.readBoolean();
            state.tip308Shown = input.readBoolean();
            state.battleTipShown = input.readBoolean();
            state.battleLeftTipShown = input.readBoolean();
            state.battleItemTipShown = input.readBoolean();
            state.battleRightTipShown = input.readBoolean();
            state.battleConfirmTipShown = input.readBoolean();
            state.tradeTipShown = input.readBoolean();
            state.dialogAdvancedTipShown = input.readBoolean();
            state.dialogTipShown = input.readBoolean();
            state.tip317Shown = input.readBoolean();
            state.craftTipShown = input.readBoolean();
            state.tip319Shown = input.readBoolean();
            state.tip320Shown = input.readBoolean();
            state.tip321Shown = input.readBoolean();
            state.fishingTipShown = input.readBoolean();
            state.fishingRightTipShown = input.readBoolean();
            state.tip324Shown = input.readBoolean();
            // savedTime then timestamp, two longs, 16 bytes.
            state.savedTime = input.readLong();
            state.timestamp = input.readLong();
            // A record ending right after timestamp still loads. The end-of-stream exception for
            // these two trailing flags is swallowed, and the flags keep their GameState values.
            // The price records that follow them (MenuScreen) are read the same way.
            try
            {
                state.progressFullTipShown = input.readBoolean();
                state.progressEmptyTipShown = input.readBoolean();
                // Each item adds 10 bytes (two ints, two bytes), so with the 2 flag bytes a full
                // tail is 2 + 10 × ITEM_COUNT bytes.
                for(int j = 0; j < ResourceTable.ITEM_COUNT; j++)
                {
                	state.bestPrices[j] = input.readInt();
                	state.worstPrices[j] = input.readInt();
                	state.bestPriceDays[j] = input.readByte();
                	state.worstPriceDays[j] = input.readByte();
                }
            }
            catch(Exception e) { }
            input.close();
            byteStream.close();
        }
        catch(Exception e) { System.err.println("Error in readRecordFromByteArray!"); }
		return state;
	}
	
	/**
	 * Returns null when the slot store is missing or has no record. A record that is present but
	 * malformed still gives a partly filled state, because readGameState catches its own errors.
	 */
	private GameState readSlot(int slotNo)
	{ 
		lastWrittenUnit = null;
		lastWrittenMission = null;
		GameState save = null;
		try
		{ 
			this.store = RecordStore.openRecordStore(new StringBuffer().append("GOF2_").append(slotNo).toString(), false); 
			this.store.closeRecordStore();
		}
		catch (RecordStoreException e) { }

		try
		{ 
        	this.store = RecordStore.openRecordStore(new StringBuffer().append("GOF2_").append(slotNo).toString(), false);
			save = readGameState(this.store.getRecord(this.store.getNextRecordID() - 1));
			this.store.closeRecordStore();
			this.store = null;
        }
		catch(Exception e) { }
		
		return save;
	}

	/**
	 * Replaces slot slotNo's save with the current game and, only once that record is stored, its
	 * preview too. On failure the handle is closed and dropped, and the preview stays as it was.
	 */
	public final void saveSlot(int slotNo)
	{
		// A write that failed part way can leave the guards set. Left set, a unit or mission
		// matching them would be written as -1 instead of in full.
		lastWrittenUnit = null;
		lastWrittenMission = null;
        try
        {
            // Deleting before creating keeps one record per store, which readSlot needs because it
            // fetches only the newest id. The old save is gone even if the new one then fails to
            // store.
            RecordStore.deleteRecordStore(new StringBuffer().append("GOF2_").append(slotNo).toString());
        }
        catch (RecordStoreException e) { }

        try
        {
            store = RecordStore.openRecordStore(new StringBuffer().append("GOF2_").append(slotNo).toString(), true);
        }
        catch (RecordStoreException e) { }
	    try
	    {
	        // serializeGameState catches its own exceptions, so errors reaching this catch come
	        // from storing the bytes, for example when the store could not be created.
	        final byte[] data = serializeGameState();
            store.addRecord(data, 0, data.length);
			store.closeRecordStore();
            store = null;
            writePreview(slotNo);
	    }
	    catch (Exception e)
	    {
	        try
	        {
	            store.closeRecordStore();
	        }
	        catch (Exception closing) { }
	        store = null;
	    }
	}		

	/**
	 * Encodes the game from the static Codec and Game fields, plus Registry and Config, into one
	 * byte array in the order readGameState reads. An exception prints its stack trace, and the
	 * bytes written up to then are still returned.
	 */
	public final byte[] serializeGameState()
	{
		ByteArrayOutputStream out = null;
		DataOutputStream dos = null;
		try
		{
			out = new ByteArrayOutputStream();
			dos = new DataOutputStream(out);
		    final boolean unlockedUnits[] = Registry.getUnlockedUnits();
		    for(int i = 0; i < unlockedUnits.length; i++)
		    {
		    	dos.writeBoolean(unlockedUnits[i]);
		    }
		    dos.writeInt(Codec.getJumps());
		    dos.writeInt(Codec.getTurnCounter());
		    dos.writeLong(Codec.getTime());
		    dos.writeInt(Codec.getScore());
		    dos.writeInt(Codec.getSavedEnergy());
		    dos.writeInt(Codec.getSavedShield());
		    dos.writeInt(Codec.getSavedAmmo());
		    dos.writeInt(Codec.getStockpile());
		    dos.writeInt(Codec.getPassageTimeLeft());
		    dos.writeInt(Codec.getStageNumber());
		    // writeMission calls getId on its argument, so both the mission and the job must be
		    // non-null.
		    writeMission(dos, Codec.getMission());
		    writeMission(dos, Codec.getJob());
		    dos.writeInt(Codec.getPassageKind());
		    dos.writeInt(Codec.getCurrentStore().getStoreId());
		    dos.writeInt(Codec.getFailures());
		    dos.writeInt(Codec.getEarnings());
		    dos.writeInt(Codec.credits);
		    dos.writeInt(Codec.health);
		    dos.writeInt(Codec.shield);
		    dos.writeInt(Codec.fuel);
		    for(int i = 0; i < Codec.shipUnlocked.length; i++)
		    {
		    	dos.writeBoolean(Codec.shipUnlocked[i]);
		    }
		    for(int i = 0; i < Codec.weaponUnlocked.length; i++)
		    {
		    	dos.writeBoolean(Codec.weaponUnlocked[i]);
		    }		
		    dos.writeInt(Codec.mission);
		    dos.writeInt(Codec.missionStep);
		    dos.writeInt(Codec.gold);
		    dos.writeInt(Codec.gems);
	        for(int i = 0; i < Codec.squadUnlocked.length; i++)
	        {
	        	dos.writeBoolean(Codec.squadUnlocked[i]);
	        }
		    dos.writeInt(Codec.pilots);
	        for(int i = 0; i < Codec.baseUnlocked.length; i++)
	        {
	        	dos.writeBoolean(Codec.baseUnlocked[i]);
	        }
		    dos.writeInt(Codec.research);
		    dos.writeLong(Codec.seed);
		    dos.writeInt(Codec.morale);
		    dos.writeInt(Codec.ore);
		    dos.writeInt(Codec.gas);
		    dos.writeInt(Codec.armor);
		    // A constant 1 that readGameState reads and drops.
		    dos.writeInt(1);
		    dos.writeInt(Codec.penalty);
		    dos.writeInt(Codec.multiplier);
		    dos.writeInt(Codec.mode);
		    dos.writeInt(Codec.difficulty);
		    dos.writeInt(Codec.energy);
		    dos.writeInt(Codec.crystals);
            final int medalValues[] = Config.getValues();
            // Length prefix lets the loader size its medal values array.
            dos.writeInt(medalValues.length);
		    for(int i = 0; i < medalValues.length; i++)
		    {
		    	dos.writeInt(medalValues[i]);
		    }
		    // The locker's reference id and value come first, because the loader needs them to
		    // rebuild the locker before it adds items.
		    dos.writeInt(Codec.getLocker().getId());
		    dos.writeInt(Codec.getLocker().getValue());
		    ItemData items[] = Codec.getLocker().getItems();
		    // A null array is written as count 0. Within the array a null entry is the single int
		    // -1, and a present one is type, quantity and active flag, 9 bytes with no level.
		    if(items == null)
		    {
		    	dos.writeInt(0);
		    }
		    else
		    {
		    	dos.writeInt(items.length);
		    	for(int i = 0; i < items.length; i++)
		    	{
		    		if(items[i] != null)
		    		{
		    			dos.writeInt(items[i].getTypeId());
		    			dos.writeInt(items[i].getQuantity());
		    			dos.writeBoolean(items[i].isActive());
		    		}
		    		else
		    		{
		    			dos.writeInt(-1);
		    		}
		    	}
		    }
		    items = Codec.getLocker().getExtras();
		    if(items == null)
		    {
		    	dos.writeInt(0);
		    }
		    else
		    {
		    	dos.writeInt(items.length);
		    	// No null check here. Every extra must be non-null, or getTypeId throws and the save
		    	// stops at this point.
		    	for(int i = 0; i < items.length; i++)
		    	{
		    		dos.writeInt(items[i].getTypeId());
		    		dos.writeInt(items[i].getQuantity());
		    		dos.writeInt(items[i].getLevel());
		    		dos.writeBoolean(items[i].isActive());
		    	}
		    }
		    // One extra pass writes Codec.getShip() after the slots. The loader reads a fixed
		    // 3 + 1 entries, so getHangar() must hold 3.
		    for(int i = 0; i < Codec.getHangar().length + 1; i++)
		    {
		    	Equipment equipment = null;
		    	if(i == Codec.getHangar().length)
		    	{
		    		equipment = Codec.getShip();
		    	}
		    	else
		    	{
		    		equipment = Codec.getHangar()[i];
		    	}
				// A null slot or ship is one short -1 with nothing after it. A present one is its
				// short type id followed by three count-prefixed lists: items, references and
				// units, each 0 when null.
				if(equipment == null)
				{
				    dos.writeShort(-1);
				}
				else
				{
					// writeShort keeps only the low 16 bits of the id, so equipment ids must fit
					// in a short to load back as the same id.
					dos.writeShort(equipment.getTypeId());
					items = equipment.getItemArray();
					if(items == null)
					{
						dos.writeInt(0);
					}
					else
					{
						dos.writeInt(items.length);
						// Entries here are not null-checked, so each must be non-null; each takes
						// 13 bytes.
						for(int j = 0; j < items.length; j++)
						{
						    dos.writeInt(items[j].getTypeId());
						    dos.writeInt(items[j].getQuantity());
						    dos.writeInt(items[j].getLevel());
						    dos.writeBoolean(items[j].isActive());
						}
					}
					Reference[] references = equipment.getReferences();
					if(references == null)
					{
						dos.writeInt(0);
					}
					else
					{
						dos.writeInt(references.length);
						for(int j = 0; j < references.length; j++)
						{
						    dos.writeInt(references[j].getId());
						    dos.writeInt(references[j].getValue());
						}
					}
					// Each unit goes through writeUnit, which may also write its mission and that
					// mission's leader.
					Unit[] units = equipment.getUnits();
					if(units == null)
					{
						dos.writeInt(0);
					}
					else
					{
						dos.writeInt(units.length);
						for(int j = 0; j < units.length; j++)
						{
						    writeUnit(dos, units[j]);
						}
					}
				}
			}
		    // One int per counter and no count; the loader takes the count from the counters
		    // present at load time.
		    final int counters[] = Codec.getCounters().toArray();
		    for(int i = 0; i < counters.length; i++)
		    {
		    	dos.writeInt(counters[i]);
		    }
		    // Two constant 1s that the loader reads and drops.
		    dos.writeInt(1);
		    dos.writeInt(1);
		    // No player count is written and stats have no length prefix, so the player count and
		    // stats lengths must be the same at load. A null name is written as "".
		    final Player players[] = Codec.getPlayers();
		    for(int i = 0; i < players.length; i++)
		    {
		    	Player player = players[i];
		    	for(int j = 0; j < player.stats.length; j++)
		    	{
		    		dos.writeInt(player.stats[j]);
		    	}
		    	dos.writeInt(player.id);
		    	dos.writeBoolean(player.active);
		    	dos.writeInt(player.score);
		    	dos.writeInt(player.rank);
		    	if(player.name == null)
		    	{
		    		dos.writeUTF("");
		    	}
		    	else
		    	{
		    	    dos.writeUTF(player.name);
		    	}
		    }
		    final Achievement achievements[] = Codec.getAchievements();
		    if(achievements == null)
		    {
		    	dos.writeInt(-1);
		    }
		    else
		    {
		    	// Counts only non-null entries, so the prefix matches the entries actually
		    	// written: [a, null, b] writes 2, then a and b. No non-null entries and a null
		    	// array both write -1, which the loader treats as none.
		    	int size = 0;
		    	for(int i = 0; i < achievements.length; i++)
		    	{
		    		if(achievements[i] != null)
		    		{
		    			size++;
		    		}
		    	}
		        if(size == 0)
		        {
		        	dos.writeInt(-1);
		        }
		        else
		        {
		            dos.writeInt(size);
		            for(int i = 0; i < achievements.length; i++)
		            {
		            	if(achievements[i] != null)
		            	{
		            		// Per achievement: id, level, value and title, with "" for a null
		            		// title.
		            		dos.writeInt(achievements[i].id);
		            	    dos.writeInt(achievements[i].level);
		            		dos.writeInt(achievements[i].value);
		            		if(achievements[i].title == null)
		            		{
		            			dos.writeUTF("");
		            		}
		            		else
		            		{
		                        dos.writeUTF(achievements[i].title);
		            		}
		            	}
		            }
		        }
		    }
		    // -1 means no names. Otherwise the names follow, then commandCount, extra and the
		    // length-prefixed commands. Names are written without a null check, so each must be
		    // non-null.
		    if(Codec.names == null)
		    {
		    	dos.writeInt(-1);
		    }
		    else
		    {
		    	dos.writeInt(Codec.names.length);
			    for(int i = 0; i < Codec.names.length; i++)
			    {
			    	dos.writeUTF(Codec.names[i]);
			    }
			    dos.writeInt(Codec.commandCount);
			    dos.writeInt(Codec.extra);
			    dos.writeInt(Codec.commands.length);
			    for(int i = 0; i < Codec.commands.length; i++)
			    {
			    	dos.writeByte(Codec.commands[i]);
			    }
		    }
		    // tokens, then the map arrays with no lengths; the loader sizes them from the same
		    // Codec arrays.
		    dos.writeInt(Codec.tokens);
		    for(int i = 0; i < Codec.mapUnlocked.length; i++)
		    {
		    	dos.writeBoolean(Codec.mapUnlocked[i]);
		    }
		    for(int i = 0; i < Codec.mapScores.length; i++)
		    {
		    	dos.writeInt(Codec.mapScores[i]);
		    }
		    for(int i = 0; i < Codec.mapStars.length; i++)
		    {
		    	dos.writeInt(Codec.mapStars[i]);
		    }
		    for(int i = 0; i < Codec.tileMap.length; i++)
		    {
		    	dos.writeByte(Codec.tileMap[i]);
		    }
		    for(int i = 0; i < Codec.tileFlags.length; i++)
		    {
		    	dos.writeByte(Codec.tileFlags[i]);
		    }
		    // No count or null marker. The loader reads exactly Codec.getCrew().length units, so
		    // each one must be non-null.
		    Unit[] units = Codec.getCrew();
	        for(int i = 0; i < units.length; i++)
	        {
	            writeUnit(dos, units[i]);
	        }
		    
	        // 25 one-byte tip flags from Game, in the order the loader assigns them to GameState.
	        dos.writeBoolean(Game.tip300Shown);
	        dos.writeBoolean(Game.tip301Shown);
	        dos.writeBoolean(Game.tip302Shown);
	        dos.writeBoolean(Game.tip303Shown);
	        dos.writeBoolean(Game.tip304Shown);
	        dos.writeBoolean(Game.tip305Shown);
	        dos.writeBoolean(Game.tip306Shown);
	        dos.writeBoolean(Game.tip307Shown);
	        dos.writeBoolean(Game.tip308Shown);
	        dos.writeBoolean(Game.battleTipShown);
	        dos.writeBoolean(Game.battleLeftTipShown);
	        dos.writeBoolean(Game.battleItemTipShown);
	        dos.writeBoolean(Game.battleRightTipShown);
	        dos.writeBoolean(Game.battleConfirmTipShown);
	        dos.writeBoolean(Game.tradeTipShown);
	        dos.writeBoolean(Game.dialogAdvancedTipShown);
	        dos.writeBoolean(Game.dialogTipShown);
	        dos.writeBoolean(Game.tip317Shown);
	        dos.writeBoolean(Game.craftTipShown);
	        dos.writeBoolean(Game.tip319Shown);
	        dos.writeBoolean(Game.tip320Shown);
	        dos.writeBoolean(Game.tip321Shown);
	        dos.writeBoolean(Game.fishingTipShown);
	        dos.writeBoolean(Game.fishingRightTipShown);
	        dos.writeBoolean(Game.tip324Shown);
	        dos.writeLong(Codec.savedTime);
	        dos.writeLong(Codec.timestamp);
	        // These fields form the tail that the loader reads in its own try block.
	        dos.writeBoolean(Game.progressFullTipShown);
	        dos.writeBoolean(Game.progressEmptyTipShown);
	        for(int i = 0; i < ResourceTable.ITEM_COUNT; i++)
	        {
	        	dos.writeInt(Codec.bestPrices[i]);
	        	dos.writeInt(Codec.worstPrices[i]);
	        	dos.writeByte(Codec.bestPriceDays[i]);
	        	dos.writeByte(Codec.worstPriceDays[i]);
	        }

		    dos.close();
	        out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * Layout: 13 ints and 5 booleans (57 bytes), then length-prefixed data (-1 for null), then six
	 * UTF strings with "" for null. Last comes int 1 plus the nested mission, or -1. Each string
	 * must encode to at most 65535 bytes, or writeUTF throws.
	 */
	private void writeUnit(final DataOutputStream dos, final Unit unit) throws IOException
	{
	    dos.writeInt(unit.getId());
	    dos.writeInt(unit.getTypeId());
	    dos.writeInt(unit.getRank());
	    dos.writeInt(unit.getHealth());
	    dos.writeInt(unit.getAttack());
	    dos.writeInt(unit.getDefense());
	    dos.writeInt(unit.getSpeed());
	    dos.writeInt(unit.getArmor());
	    dos.writeInt(unit.getCost());
	    dos.writeInt(unit.getWeight());
	    dos.writeInt(unit.getPower());
	    dos.writeInt(unit.getLevel());
	    dos.writeInt(unit.unitClass);
	    dos.writeBoolean(unit.isAlive());
	    dos.writeBoolean(unit.isVisible());
	    dos.writeBoolean(unit.isReady());
	    dos.writeBoolean(unit.deployed);
	    dos.writeBoolean(unit.hidden);
	    // Both 0 and -1 load back as null data, because readUnit allocates only for a positive
	    // length.
	    if(unit.getData() != null)
	    {
	        dos.writeInt(unit.getData().length);
	        for(int i = 0; i < unit.getData().length; i++)
	        {
		        dos.writeByte(unit.getData()[i]);
	        }
	    }
	    else
	    {
	    	dos.writeInt(-1);
	    }
	    // All six strings map null to "". On load only note and tag turn "" back into null, and
	    // label, name, title and description keep the empty string.
	    if(unit.getLabel() == null)
	    {
	        dos.writeUTF("");
	    }
	    else
	    {
	        dos.writeUTF(unit.getLabel());
	    }
	    if(unit.name == null)
	    {
	        dos.writeUTF("");
	    }
	    else
	    {
	        dos.writeUTF(unit.name);
	    }
	    if(unit.getTitle() == null)
	    {
	        dos.writeUTF("");
	    }
	    else
	    {
	        dos.writeUTF(unit.getTitle());
	    }
	    if(unit.description == null)
	    {
	        dos.writeUTF("");
	    }
	    else
	    {
	        dos.writeUTF(unit.description);
	    }
	    if(unit.note == null)
	    {
	        dos.writeUTF("");
	    }
	    else
	    {
	        dos.writeUTF(unit.note);
	    }
	    if(unit.tag == null)
	    {
	        dos.writeUTF("");
	    }
	    else
	    {
	        dos.writeUTF(unit.tag);
	    }
	    // Recorded before the mission is written, so a mission pointing back to this unit writes -1
	    // instead of the unit again.
	    lastWrittenUnit = unit;
	    // skip the mission that is already being written to avoid endless recursion
	    if(unit.getMission() != null && lastWrittenMission != unit.getMission())
	    {
	    	dos.writeInt(1);
	        writeMission(dos, unit.getMission());
	    }
	    else
	    {
	        dos.writeInt(-1);
	    }
	    // Cleared after the mission so later units are written in full. Example: writing unit U
	    // whose mission M has leader U records U, writes 1 and M, writes -1 for M's leader, then
	    // clears both guards.
	    lastWrittenUnit = null;
	}

	/**
	 * Reads fields in writeUnit's order, then builds the Unit through its constructor and setters.
	 * A nested mission is read only when the marker after the six strings is positive.
	 */
	private Unit readUnit(final DataInputStream input) throws IOException
	{
	    final int id = input.readInt();
	    final int type = input.readInt();
	    final int rank = input.readInt();
	    final int health = input.readInt();
	    final int attack = input.readInt();
	    final int defense = input.readInt();
	    final int speed = input.readInt();
	    final int armor = input.readInt();
	    final int cost = input.readInt();
	    final int weight = input.readInt();
	    final int power = input.readInt();
	    final int level = input.readInt();
	    final int unitClass = input.readInt();
	    final boolean alive = input.readBoolean();
	    final boolean visible = input.readBoolean();
	    final boolean ready = input.readBoolean();
	    final boolean deployed = input.readBoolean();
	    final boolean hidden = input.readBoolean();
	    byte data[] = null;
	    final int dataLength = input.readInt();
	    if(dataLength > 0)
	    {
	        data = new byte[dataLength];
	        for(int j = 0; j < data.length; j++)
	        {
		        data[j] = input.readByte();
	        }
	    }
	    String label = input.readUTF();
	    String name = input.readUTF();
	    String title = input.readUTF();
	    String description = input.readUTF();
	    String note = input.readUTF();
	    String tag = input.readUTF();
	    if(note.equals(""))
	    {
	    	note = null;
	    }
	    if(tag.equals(""))
	    {
	    	tag = null;
	    }	
	    Mission mission = null;
	    if(input.readInt() > 0)
	    {
	        mission = readMission(input);
	    }
	    // The constructor takes attack, name, power, level, speed, alive, type, rank and cost in
	    // that order, which differs from the read order. The remaining values are applied by
	    // setters.
	    final Unit unit = new Unit(attack, name, power, level, speed, alive, type, rank, cost);
	    unit.setId(id);
	    unit.setHealth(health);
	    unit.setDefense(defense);
	    unit.setStats(armor, weight, cost);
	    unit.note = note;
	    unit.tag = tag;
	    unit.unitClass = unitClass;
	    unit.setVisible(visible);
	    unit.setReady(ready);
	    unit.setData(data);
	    unit.setLabel(label);
	    unit.setTitle(title);
	    unit.setDescription(description);
	    // A mission whose leader was written as a back-reference comes back with a null leader, so
	    // this link is restored from unit to mission only.
	    unit.setMission(mission);
	    unit.deployed = deployed;
	    unit.hidden = hidden;
	    return unit;
	}

	/**
	 * Layout: the id, then, unless the mission is empty, three UTF strings with "" for null. Next
	 * come the story flag, length-prefixed data (-1 for null), eight ints and the active flag.
	 * Last comes int 1 plus the nested unit, or -1.
	 */
	private void writeMission(final DataOutputStream dos, final Mission mission) throws IOException
	{
	    dos.writeInt(mission.getId());
	    // An empty mission is written as its id alone. readMission recognises that short form only
	    // when the id is -1, so an empty mission's getId must return -1. Otherwise the reader takes
	    // the following bytes as a name.
	    if(mission.isEmpty())
	    {
	        return;
	    }
	    if(mission.getName() == null)
	    {
	        dos.writeUTF("");
	    }
	    else
	    {
	        dos.writeUTF(mission.getName());
	    }
	    if(mission.getTitle() == null)
	    {
	        dos.writeUTF("");
	    }
	    else
	    {
	        dos.writeUTF(mission.getTitle());
	    }
	    if(mission.getDescription() == null)
	    {
	        dos.writeUTF("");
	    }
	    else
	    {
	        dos.writeUTF(mission.getDescription());
	    }
	    dos.writeBoolean(mission.isStory());
	    // As in writeUnit, 0 and -1 both load as null data.
	    if(mission.getData() != null)
	    {
	        dos.writeInt(mission.getData().length);
	        for(int i = 0; i < mission.getData().length; i++)
	        {
	    	    dos.writeByte(mission.getData()[i]);
	        }
	    }
	    else
	    {
	    	dos.writeInt(-1);
	    }
	    // Order read back: amount, time limit, intensity, kind, price, target station, taken-at,
	    // state.
	    dos.writeInt(mission.getAmount());
	    dos.writeInt(mission.getTimeLimit());
	    dos.writeInt(mission.getIntensity());
	    dos.writeInt(mission.getKind());
	    dos.writeInt(mission.getPrice());
	    dos.writeInt(mission.getTargetStation());
	    dos.writeInt(mission.getTakenAt());
	    dos.writeInt(mission.getState());
	    dos.writeBoolean(mission.isActive());
	    // Recorded before the unit is written, so a unit pointing back to this mission writes -1
	    // instead of the mission again.
	    lastWrittenMission = mission;
	    // skip the unit that is already being written to avoid endless recursion
	    if(mission.getLeader() != null && lastWrittenUnit != mission.getLeader())
	    {
	    	dos.writeInt(1);
	        writeUnit(dos, mission.getLeader());
	    }
	    else
	    {
	        dos.writeInt(-1);
	    }
	    // Cleared so the next mission written, such as the job after the main mission, is not
	    // taken for a back-reference.
	    lastWrittenMission = null;
	}

	/**
	 * Mirrors writeMission. An id of -1 returns the shared Mission.NONE without reading further.
	 */
	private Mission readMission(final DataInputStream input) throws IOException
	{
	    final int id = input.readInt();
	    if(id == -1)
	    {
	        return Mission.NONE;
	    }
	    // Name and title turn "" back into null.
	    String name = input.readUTF();
	    if(name.equals(""))
	    {
	    	name = null;
	    }
	    String title = input.readUTF();
	    if(title.equals(""))
	    {
	    	title = null;
	    }
	    // the description is read but not restored
	    input.readUTF();
	    final boolean story = input.readBoolean();
	    byte data[] = null;
	    final int dataLength = input.readInt();
	    if(dataLength > 0)
	    {
	        data = new byte[dataLength];
	        for(int j = 0; j < data.length; j++)
	        {
		        data[j] = input.readByte();
	        }
	    }
	    final int amount = input.readInt();
	    final int timeLimit = input.readInt();
	    final int intensity = input.readInt();
	    final int kind = input.readInt();
	    final int price = input.readInt();
	    final int targetStation = input.readInt();
	    final int takenAt = input.readInt();
	    final int state = input.readInt();
	    final boolean active = input.readBoolean();
	    // Only a positive marker means a unit follows; the -1 from a back-reference leaves the
	    // leader null.
	    final int unitMarker = input.readInt();
	    Unit unit = null;
	    if(unitMarker > 0)
	    {
	        unit = readUnit(input);
	    }
	    Mission mission = null;
	    // A story mission is rebuilt from id, intensity and kind only. Its name, data, amount and
	    // price are still read, which keeps the stream aligned.
	    if(story)
	    {
	        mission = new Mission(id, intensity, kind);
	    }
	    else
	    {
	        mission = new Mission(id, name, data, amount, intensity, kind, price);
	    }
	    // Time limit, target, state, active flag, leader and title are applied to story and other
	    // missions alike.
	    mission.setTimeLimit(timeLimit);
	    mission.setTarget(targetStation, takenAt);
	    mission.setState(state);
	    mission.setActive(active);
	    mission.setLeader(unit);
	    mission.setTitle(title);
	    return mission;
	}
	
	/**
	 * Reads the per-slot summary written by writePreview: play time, jumps, two strings and the
	 * story step. The second string is skipped. Returns null when the slot has no preview.
	 */
	public final GameState loadPreview(int pos)
	{
		GameState result;
        try
        { 
            this.store = RecordStore.openRecordStore(new StringBuffer().append("GOF2_Preview_").append(pos).toString(), false); 
            this.store.closeRecordStore();
        }
        catch (RecordStoreException e) { }

		try
		{ 
            this.store = RecordStore.openRecordStore(new StringBuffer().append("GOF2_Preview_").append(pos).toString(), false);
            byte[] data = this.store.getRecord(this.store.getNextRecordID() - 1);
            final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            final DataInputStream input = new DataInputStream(byteStream);
            GameState preview = new GameState();
            // Widths in order: long play time (8 bytes), int jumps (4), ship name, location name,
            // int stage (4).
            preview.playTime = input.readLong();
            preview.jumps = input.readInt();
            preview.shipName = input.readUTF();
            input.readUTF();
            preview.stage = input.readInt();
            input.close();
            byteStream.close();
            this.store.closeRecordStore();
            this.store = null;
            result = preview;
        }
		catch(Exception e)
		{
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Replaces the preview store for pos with a short summary of the current game. Every error is
	 * swallowed, so a failed write shows up only as a null from loadPreview.
	 */
	private void writePreview(int pos)
	{
		try
		{
			try
			{
				RecordStore.deleteRecordStore(new StringBuffer().append("GOF2_Preview_").append(pos).toString());
		    }
		    catch (RecordStoreException e) { }
	
			try
			{
		        this.store = RecordStore.openRecordStore(new StringBuffer().append("GOF2_Preview_").append(pos).toString(), true);
		    }
		    catch (RecordStoreException e) { }
		
		    DataOutputStream dos = null;
		    ByteArrayOutputStream out = null;
		    try
		    {
		        out = new ByteArrayOutputStream();
		        dos = new DataOutputStream(out);
		        dos.writeLong(Codec.getTime());
		        dos.writeInt(Codec.getJumps());
		        // Codec.getShip() and Codec.getCurrentLocation() must be non-null. Otherwise the
		        // outer catch ends the write after the old preview was deleted, and the slot has
		        // no preview.
		        dos.writeUTF(Codec.getShip().getName());
		        dos.writeUTF(Codec.getCurrentLocation().getName());
		        dos.writeInt(Codec.getStageNumber());
		        dos.close();
		        out.close();
		        store.addRecord(out.toByteArray(), 0, out.toByteArray().length);
		        store.closeRecordStore();
		        store = null;
		    }
		    catch (IOException e) { }
			catch (RecordStoreException e) { }
		}
		catch(Exception e) { }
	}
	
	/**
	 * Casting each int back to byte keeps its low 8 bits. configure wrote the ints from bytes
	 * with sign extension, so -3 is stored as 0xFFFFFFFD and comes back as -3.
	 */
	public final byte[] loadByteSettings()
	{
		// Setting 0 is the one read as 16 ints, so the result has 16 entries, or is null when that
		// record is missing or too short.
		final int values[] = loadIntSettings(0);
		if(values != null)
		{
			final byte result[] = new byte[values.length];
			for(int i = 0; i < result.length; i++)
			{
			    result[i] = (byte)values[i];
			}
			return result;
		}
		return null;			
	}
	
	/**
	 * Returns the UTF string stored for setting pos, or null when its store is missing or its
	 * record is shorter than the string's length prefix claims.
	 */
	public final String loadStringSetting(int pos)
    {
       try
       { 
           this.store = RecordStore.openRecordStore(new StringBuffer().append("GOF2_C").append(pos).toString(), false); 
           this.store.closeRecordStore();
       }
       catch (RecordStoreException e) { }

       try
       {
           this.store = RecordStore.openRecordStore(new StringBuffer().append("GOF2_C").append(pos).toString(), false);
           final byte[] data = this.store.getRecord(this.store.getNextRecordID() - 1);
           final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
           final DataInputStream input = new DataInputStream(byteStream);
           final String result = input.readUTF();
           input.close();
           byteStream.close();
           this.store.closeRecordStore();
           this.store = null;
           return result;
       }
       catch (Exception e) { }
       return null;
    }
	
	/**
	 * Setting 0 is read as 16 ints (64 bytes) and any other setting as one int. A record too short
	 * for that count throws EOFException and gives null, and any extra bytes are ignored.
	 */
	public final int[] loadIntSettings(int pos)
	{
		try
		{
            this.store = RecordStore.openRecordStore(new StringBuffer().append("GOF2_C").append(pos).toString(), false); 
            this.store.closeRecordStore();
        }
        catch (RecordStoreException e)
        { 
        }

		try
		{
	        this.store = RecordStore.openRecordStore(new StringBuffer().append("GOF2_C").append(pos).toString(), false);
			byte[] data = this.store.getRecord(this.store.getNextRecordID() - 1);
			final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			final DataInputStream input = new DataInputStream(byteStream);
			int[] result;
			if(pos == 0)
			{
				result = new int[16];
		        for(int i = 0; i < result.length; i++)
		        {
					result[i] = input.readInt();
		        }
			}
			else
			{
				result = new int[1];
				result[0] = input.readInt();
			}
			input.close();
			byteStream.close();
            this.store.closeRecordStore();
            this.store = null;
			return result;
		}
		catch(Exception e) { }
		return null;
	}
	
	/**
	 * Replaces setting index with one record whose shape depends on the index: a UTF string for 3,
	 * 4 and 7 when string is non-null, one int per byte of data for 0 when data is non-null, and
	 * value as a single int otherwise.
	 */
	public final void configure(int value, final byte[] data, String string, int index)
	{
		try
		{
			RecordStore.deleteRecordStore(new StringBuffer().append("GOF2_C").append(index).toString());
	    }
		catch (RecordStoreException e) { }

		try
		{
	        this.store = RecordStore.openRecordStore(new StringBuffer().append("GOF2_C").append(index).toString(), true);
	    }
		catch (RecordStoreException e) { }
	
		byte[] save = null;
	    DataOutputStream dos = null;
	    ByteArrayOutputStream out = null;
		try
		{		
            out = new ByteArrayOutputStream();
            dos = new DataOutputStream(out);
            if((index == 4 || index == 3 || index == 7) && string != null)
            {
            	dos.writeUTF(string);
            }
	        else if(index == 0 && data != null)
	        {
	            for(int i = 0; i < data.length; i++)
	            {
		            // Each byte is widened with sign extension, so 16 bytes become 64 record
		            // bytes, the size loadIntSettings(0) reads.
		            dos.writeInt(data[i]);
	            }
	        }
	        else
	        {
			    dos.writeInt(value);
	        }
	        dos.close();
	        out.close();
	        save = out.toByteArray();
	        this.store.addRecord(save, 0, save.length);
	        this.store.closeRecordStore();
		    this.store = null;
        }
	    catch (IOException e) { }
	    catch (RecordStoreException e) { }
	}
	
	/**
	 * True exactly when loadIntSettings(pos) succeeds, meaning the store exists and its newest
	 * record has at least 4 bytes, or 64 for pos 0.
	 */
	public final boolean hasFlag(int pos) 
    { 
       if(loadIntSettings(pos) != null)
       {
    	   return true;
       }
       return false;
    }
}
