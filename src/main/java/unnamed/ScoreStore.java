/*
 * Persists a high-score table and one saved game in two MIDP record stores. Scores holds up to
 * five name and score records, enumerated in the order set by scoreComparator. Level holds a
 * single record of game state written by saveLevel. isHighScore must run before saveScore, since
 * it stores the score that saveScore writes. The instance listens to both stores and rebuilds both
 * enumerations on any change, so their order stays current.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreStore implements RecordListener {
  public GameCanvas game;
  public RecordStore scores;
  public RecordEnumeration scoreEnum;
  public RecordComparator scoreComparator;
  public int scoreCount;
  public int currentScore;
  public byte[] recordBytes;
  public DataInputStream recordStream;
  public int recordId;
  public RecordStore levelStore;
  public RecordEnumeration levelEnum;

  public ScoreStore(GameCanvas gameCanvas) {
    game = gameCanvas;
    // Sorts higher scores first and equal scores by name ascending; unreadable records compare as
    // equal.
    scoreComparator = new RecordComparator() {
      public final int compare(byte[] record1, byte[] record2) {
        try {
          DataInputStream stream1 = new DataInputStream(new ByteArrayInputStream(record1));
          DataInputStream stream2 = new DataInputStream(new ByteArrayInputStream(record2));
          String name1 = stream1.readUTF();
          int score1 = stream1.readInt();
          String name2 = stream2.readUTF();
          int score2 = stream2.readInt();
          if (score1 != score2) {
            if (score1 > score2) {
              return -1;
            }
            return 1;
          } else {
            int compare;
            if ((compare = name1.compareTo(name2)) == 0) {
              return 0;
            } else if (compare < 0) {
              return -1;
            } else {
              return 1;
            }
          }
        } catch (IOException ex) {
          return 0;
        }
      }
    };
    try {
      scores = RecordStore.openRecordStore("Scores", true);
      scores.addRecordListener(this);
      // The enumeration does not track changes itself; the listener methods rebuild it.
      scoreEnum = scores.enumerateRecords(null, scoreComparator, false);
    } catch (RecordStoreException ex) {
    }
    try {
      levelStore = RecordStore.openRecordStore("Level", true);
      levelStore.addRecordListener(this);
      levelEnum = levelStore.enumerateRecords(null, null, false);
    } catch (RecordStoreException ex) {
    }
  }

  public final boolean isHighScore(int score) {
    boolean highScore = false;
    currentScore = score;
    try {
      scoreCount = scores.getNumRecords();
    } catch (RecordStoreException ex1) {
    }
    // With fewer than five records, any score qualifies, even zero.
    if (scoreCount < 5) {
      highScore = true;
    } else {
      // Walks records from the highest score down and stops at the first one this score beats;
      // either way the enumeration is reset so the next walk starts at the top.
      while (scoreEnum.hasNextElement()) {
        try {
          recordId = scoreEnum.nextRecordId();
          recordBytes = scores.getRecord(recordId);
          recordStream = new DataInputStream(new ByteArrayInputStream(recordBytes));
          recordStream.readUTF();
          if (currentScore > recordStream.readInt()) {
            highScore = true;
            scoreEnum.reset();
            return true;
          }
        } catch (RecordStoreException ex2) {
        } catch (IOException ex3) {
        }
      }
      scoreEnum.reset();
    }
    return highScore;
  }

  public final void saveLevel() {
    try {
      // scoreCount is reused here to hold the number of Level records.
      scoreCount = levelStore.getNumRecords();
    } catch (RecordStoreException ex1) {
    }
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream dataStream = new DataOutputStream(byteStream);
    try {
      // Record layout, which a reader must follow in the same order: short level, int score, int
      // speed, int spawn interval, short enemies left, six bytes, short enemy total, int target
      // count, then an x and a y int for each target.
      dataStream.writeShort(game.level);
      dataStream.writeInt(game.score);
      // A savedItemSpeed of -1 means none is stored, so the current itemSpeed is written instead.
      if (game.savedItemSpeed != -1) {
        dataStream.writeInt(game.savedItemSpeed);
      } else {
        dataStream.writeInt(game.itemSpeed);
      }
      dataStream.writeInt(game.spawnInterval);
      dataStream.writeShort(game.enemiesLeft);
      dataStream.writeByte(game.itemsPerRound);
      dataStream.writeByte(game.levelCountdown);
      dataStream.writeByte(game.leftSpawnChance);
      dataStream.writeByte(game.rightSpawnChance);
      dataStream.writeByte(game.stage);
      dataStream.writeByte(game.stageSub);
      dataStream.writeShort(game.enemiesTotal);
      dataStream.writeInt(game.targets.size());

      for (int index = 0; index < game.targets.size(); ++index) {
        dataStream.writeInt(((Mover) game.targets.elementAt(index)).posX);
        dataStream.writeInt(((Mover) game.targets.elementAt(index)).posY);
      }
    } catch (IOException ioEx2) {
    }
    byte[] data = byteStream.toByteArray();
    if (scoreCount == 0) {
      try {
        levelStore.addRecord(data, 0, data.length);
      } catch (RecordStoreException sEx3) {
      }
    } else {
      try {
        // Overwrites the last id the enumeration yields, which keeps the store at one record.
        while (levelEnum.hasNextElement()) {
          recordId = levelEnum.nextRecordId();
        }
        levelStore.setRecord(recordId, data, 0, data.length);
      } catch (RecordStoreException sEx4) {
      }
    }

    levelEnum.reset();
  }

  public final void saveScore(String playerName) {
    try {
      scoreCount = scores.getNumRecords();
    } catch (RecordStoreException ex1) {
    }

    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream dataStream = new DataOutputStream(byteStream);
    try {
      dataStream.writeUTF(playerName);
      dataStream.writeInt(currentScore);
      dataStream.close();
    } catch (IOException ioEx2) {
    }
    byte[] data = byteStream.toByteArray();
    // Below five entries the score is appended; otherwise it replaces the last record in sorted
    // order, which holds the lowest score.
    if (scoreCount < 5) {
      try {
        scores.addRecord(data, 0, data.length);
      } catch (RecordStoreException sEx3) {
      }
    } else {
      try {
        while (scoreEnum.hasNextElement()) {
          recordId = scoreEnum.nextRecordId();
        }
        scores.setRecord(recordId, data, 0, data.length);
      } catch (RecordStoreException sEx4) {
      }
    }

    scoreEnum.reset();
  }

  /**
   * Called for either store, so both enumerations are rebuilt on every add, change or delete.
   */
  public final void recordAdded(RecordStore recordStore, int recordId) {
    scoreEnum.rebuild();
    levelEnum.rebuild();
  }

  public final void recordChanged(RecordStore recordStore, int recordId) {
    scoreEnum.rebuild();
    levelEnum.rebuild();
  }

  public final void recordDeleted(RecordStore recordStore, int recordId) {
    scoreEnum.rebuild();
    levelEnum.rebuild();
  }
}
