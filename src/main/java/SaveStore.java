/*
 * Keeps a five-slot high-score table and a sound flag in memory and persists them as one record in
 * the MIDlet record store opened by open. open only opens or creates the store, so a caller must
 * call load before the fields hold saved values. saveScore and close(true) both rewrite the record
 * through write, whose byte layout must match the one load reads. A slot is free while its name is
 * null, and new scores fill free slots before they replace the lowest one.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStore
{
  /**
   * Opened by open and closed by close; load and write use only record 1 of it.
   */
  public RecordStore store;

  public byte soundFlag = 0; // 0 = sound on, 1 = sound off

  /**
   * Parallel arrays: slot i is names[i] with scores[i], and freeOrLowestSlot ignores the score of
   * a slot whose name is null.
   */
  public String names[] = new String[5];
  public int scores[] = new int[5];

  public static SaveStore open(template app) throws RecordStoreException
  {
    SaveStore saveStore = new SaveStore();
    saveStore.store = RecordStore.openRecordStore("PowerRangers", true);
    return saveStore;
  }

  // one record: the sound flag, then each table slot
  public final void load() throws RecordStoreException, IOException
  {
    // With no record yet, the fields keep their initial values, which are sound on and an empty
    // table.
    if (store.getNumRecords() == 0) return;
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
    soundFlag = in.readByte();
    for (int i = 0; i < 5; i++)
    {
      // A presence flag comes before each name because writeUTF cannot encode null.
      names[i] = in.readBoolean() ? in.readUTF() : null;
      scores[i] = in.readInt();
    }
  }

  private void write() throws RecordStoreException, IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeByte(soundFlag);
    for (int i = 0; i < 5; i++)
    {
      out.writeBoolean(names[i] != null);
      if (names[i] != null) out.writeUTF(names[i]);
      out.writeInt(scores[i]);
    }
    byte data[] = bytes.toByteArray();
    // The first record added to an empty store gets ID 1, which is the ID load and the later
    // setRecord calls use.
    if (store.getNumRecords() == 0)
      store.addRecord(data, 0, data.length);
    else
      store.setRecord(1, data, 0, data.length);
  }

  // the slot a new score goes to: the first free one, else the lowest
  private int freeOrLowestSlot()
  {
    int slot = 0;
    for (int i = 0; i < 5; i++)
    {
      if (names[i] == null) return i;
      // Strict less-than keeps the earliest slot on ties; for example, scores 300, 100, 500, 200,
      // 400 give slot 1.
      if (scores[i] < scores[slot]) slot = i;
    }
    return slot;
  }

  public final boolean isHighScore(int score)
  {
    int slot = freeOrLowestSlot();
    // A full table needs a strictly higher score: with 100 as the lowest, 101 qualifies and 100
    // does not.
    return names[slot] == null || score > scores[slot];
  }

  // the name form's Submit calls this outside a try block
  public final void saveScore(String name, int score)
  {
    if (!isHighScore(score)) return;
    int slot = freeOrLowestSlot();
    // The table changes in memory before write runs, so if the write fails the new entry stays in
    // memory but not in the record.
    names[slot] = name;
    scores[slot] = score;
    try
    {
      write();
    }
    catch (Exception e)
    {
      System.out.println("Exception in saving score " + e);
    }
  }

  public final void close(boolean save) throws RecordStoreException, IOException
  {
    try
    {
      if (save) write();
    }
    finally
    {
      // Runs even when write throws, so the store is closed on every path out of close.
      store.closeRecordStore();
    }
  }
}
