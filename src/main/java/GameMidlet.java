/*
 * Holds the game's whole persistent state in static fields and moves it between memory and the
 * record store "vtc". Record 1 holds a version byte and then one room byte and one date string for
 * each of the three slots; records 2 to 4 hold one full snapshot each for slots 0 to 2.
 * initSaveSlots has to run on a fresh store before saveGame, so that records 1 to 4 exist for
 * setRecord. loadGame and resetGame both end by giving the canvas a new GameCanvas, while startApp
 * shows the menu and starts the canvas thread.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameMidlet extends MIDlet {
    
    public static GameMidlet instance;
    
    private static Display display;
    public static GameCanvas2 canvas;
    
    /**
     * Masking with 0x003FFFFF keeps only the low 22 bits, so the value lies in 0 to 4194303
     * whatever sign the random number has.
     */
    public static final int switchCode = RandomSource.nextRandom() & 0x003FFFFF;
    
    public static int switchBits = 0;
    
    /**
     * Every byte is saved and loaded in order, so the length of 123 is part of the save layout;
     * changing it makes existing saves read out of step.
     */
    public static byte[] gameState = new byte[123];
    
    public static boolean[] unlocked = new boolean[16];
    public static ItemList items = new ItemList(20, 8);
    public static int energy = 0;
    public static int battery = 0;
    public static int spareBattery = 0;
    
    public static int room = 1;
    public static int heroX = 300;
    public static int heroY = 168;
    public static int heroFacing = 2097152;
    
    /**
     * One entry per save slot, three in all. A value of -1 marks an empty slot; otherwise it holds
     * the room number minus one.
     */
    public static byte[] slotRooms = new byte[]
    {-1, -1, -1};
    /**
     * Parallel to slotRooms, one display string per slot, written to record 1 as UTF strings.
     */
    public static String[] recordDates = new String[]
    {"", "", ""};
    
    public GameMidlet() {
        instance = this;
        
        display = Display.getDisplay(this);
        canvas = new GameCanvas2();
    }
    
    protected void startApp() { 
        // A resume after pauseApp finds the canvas shown and its loop still running.
        if (display.getCurrent() == canvas) return;
        canvas.setScreen(new MenuScreen());
        display.setCurrent(canvas); //现在开始显示canvas
        
        // The canvas runs its own loop on a new thread.
        Thread thread = new Thread(canvas);
        thread.start();
    }
    
    protected void pauseApp() {
        
    }
    
    protected void destroyApp(boolean unconditional) {
        
    }
    
    public final void quit() {
        notifyDestroyed();
    }
    
    // 记录1保存各存档摘要，存档从记录2开始
    public static void initSaveSlots() {
        RecordStore recStore = null;
        boolean flag = false;
        
        try {
            // Passing true creates the store on first run, so an empty store shows up as zero
            // records rather than an exception.
            recStore = RecordStore.openRecordStore("vtc", true);
            
            if (recStore.getNumRecords() > 0) {
                DataInputStream dataIs;
                ByteArrayInputStream bais =
                        new ByteArrayInputStream(recStore.getRecord(1));
                dataIs = new DataInputStream(bais);
                
                // Summaries written by saveGame carry version 13; a lower byte leaves the stored
                // slots unread and they fall back to empty.
                int version = dataIs.readByte();
                
                if (version >= 13) {
                    for (int i = 0; i < 3; i++) {
                        slotRooms[i] = dataIs.readByte();
                        recordDates[i] = dataIs.readUTF();
                    }
                } else {
                    flag = true;
                }
                
                dataIs.close();
                bais.close();
            } else {
                flag = true;
            }
            
            // An empty store gets four one-byte records so that records 1 to 4 exist and saveGame
            // can later call setRecord on them. A store that holds them already, with an older or
            // blank summary, keeps them.
            if (flag) {
                for (int k = 0; k < 3; k++) {
                    // 0xFF cast to byte is -1, the empty-slot mark.
                    slotRooms[k] = (byte) 0xFF;
                    recordDates[k] = "2008 08 31";
                }
                
                if (recStore.getNumRecords() == 0) {
                    byte[] temp = new byte[1];
                    recStore.addRecord(temp, 0, 1);
                    recStore.addRecord(temp, 0, 1);
                    recStore.addRecord(temp, 0, 1);
                    recStore.addRecord(temp, 0, 1);
                }
            }
            
            recStore.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 读取存档
     *
     *@param slot 档号
     */
    public static void loadGame(int slot) {
        RecordStore recStore = null;
        
        try {
            recStore = RecordStore.openRecordStore("vtc", true);
            
            // On an empty store nothing is read and the current fields stay as they were; the
            // screen still switches below.
            if (recStore.getNumRecords() > 0) {
                DataInputStream dataIs;
                ByteArrayInputStream bais =
                        new ByteArrayInputStream(recStore.getRecord(slot + 2));
                dataIs = new DataInputStream(bais);
                
                // Reads must follow exactly the order saveGame writes. A shorter record, such as
                // the one-byte record from initSaveSlots, makes a read throw EOFException, which
                // is printed, leaving the fields read so far overwritten and the rest unchanged.
                for (int i = 0; i < gameState.length; i++) {
                    gameState[i] = dataIs.readByte();
                }
                
                for (int j = 0; j < unlocked.length; j++) {
                    unlocked[j] = dataIs.readBoolean();
                }
                
                // Clearing first makes the loaded list replace the current one instead of being
                // appended to it.
                items.clear();
                int itemCount = dataIs.readInt();
                
                for (int k = 0; k < itemCount; k++) {
                    items.addItem(dataIs.readByte());
                }
                
                energy = dataIs.readInt();
                battery = dataIs.readInt();
                spareBattery = dataIs.readInt();
                room = dataIs.readInt();
                heroX = dataIs.readInt();
                heroY = dataIs.readInt();
                heroFacing = dataIs.readInt();
                
                dataIs.close();
                bais.close();
            }
            recStore.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs whether the read succeeded or failed, so play starts with whatever the fields hold
        // at this point.
        canvas.setScreen(new GameCanvas());
    }
    
    public static void resetGame() {
        // 重置游戏状态
        {
            // Clears every progress byte and unlock flag, so nothing from a previously loaded slot
            // carries into the new game.
            for (int i = 0; i < gameState.length; i++) {
                gameState[i] = (byte) 0;
            }
            
            for (int i = 0; i < unlocked.length; i++) {
                unlocked[i] = false;
            }
            
            items.clear();
            // A new game starts with exactly one item, id 10.
            items.addItem((byte) 10);
        }
        
        energy = 40000;
        spareBattery = 20000;
        battery = 20000;
        
        // Only resetGame clears GameConfig.shaking; loadGame leaves it as it is.
        GameConfig.shaking = false;
        
        room = 1;
        heroX = 300;
        heroY = 168;
        heroFacing = 2097152;
        // 进入游戏
        canvas.setScreen(new GameCanvas());
    }
    
    /**
     * 保存存档
     *
     *@param slot 档号
     */
    public static void saveGame(int slot) {
        RecordStore recStore = null;
        
        try {
            recStore = RecordStore.openRecordStore("vtc", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dataOs = new DataOutputStream(baos);
            
            // Snapshot layout: 123 state bytes, 16 booleans, a 4-byte item count, one byte per
            // item, then seven ints. With 3 items the record is 123+16+4+3+28 = 174 bytes.
            for (int i = 0; i < gameState.length; i++) {
                dataOs.writeByte(gameState[i]);
            }
            
            for (int j = 0; j < unlocked.length; j++) {
                dataOs.writeBoolean(unlocked[j]);
            }
            
            dataOs.writeInt(items.size());
            
            for (int j = 0; j < items.size(); j++) {
                dataOs.writeByte(items.getItemByIndex(j));
            }
            
            dataOs.writeInt(energy);
            dataOs.writeInt(battery);
            dataOs.writeInt(spareBattery);
            dataOs.writeInt(room);
            dataOs.writeInt(heroX);
            dataOs.writeInt(heroY);
            dataOs.writeInt(heroFacing);
            // setRecord needs record slot+2 to exist already, which initSaveSlots ensures on a
            // fresh store.
            recStore.setRecord(slot + 2, baos.toByteArray(), 0, baos.size());
            dataOs.close();
            baos.close();
            // 保存游戏难度
            slotRooms[slot] = (byte) (room - 1);
            // 保存游戏时间
            Calendar now = Calendar.getInstance();
            
            // Calendar.MONTH counts from zero, hence the +1. Fields are not zero-padded, so 5
            // March at 09:07:02 reads 3月5日 9:7:2.
            recordDates[slot] = new StringBuffer()
                    .append(now.get(Calendar.MONTH) + 1).append("月")
                    .append(now.get(Calendar.DAY_OF_MONTH)).append("日").append(" ")
                    .append(now.get(Calendar.HOUR_OF_DAY)).append(":")
                    .append(now.get(Calendar.MINUTE)).append(":")
                    .append(now.get(Calendar.SECOND)).toString();
                    
            // 保存游戏记录
            {
                baos = new ByteArrayOutputStream();
                dataOs = new DataOutputStream(baos);
                // Version 13 passes the check in initSaveSlots. The whole summary is rewritten on
                // each save so the entries for all three slots stay in one record.
                dataOs.writeByte(13); // 记录保存版本
                
                for (int k = 0; k < 3; k++) {
                    dataOs.writeByte(slotRooms[k]);
                    dataOs.writeUTF(recordDates[k]);
                }
                
                recStore.setRecord(1, baos.toByteArray(), 0, baos.size());
            }
            recStore.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
