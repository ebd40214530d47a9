/*
 * Saves, reads, counts and deletes serialized records across the ring of record stores named by a
 * RecordBase. Writes go to the store at the object's current index. Once that store reaches
 * maxRecordSize bytes, the next name in the ring is deleted and reused, dropping the oldest data
 * there. Each public method locks on the object's first store name, so calls for the same record
 * type do not interleave. Each method also opens and closes its stores within the call.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Структура хранилища. В настоящее время в качестве хранилища
 * используется коллекция RecordStore.
 */
public final class RecordStoreManager {
  /**
   * Максимальный размер на который умеет выделять место Record Store
   * точнее самое большее что мы сможем поместить в Record Store
   */
  public static int maxRecordSize = 5000;

  /**
   * Opens store rsi for writing and records rsi as the object's index. A store already at or above
   * the size limit is closed and yields null, so the caller moves on. A missing store is created.
   * A store throwing any other store error is deleted and recreated. Null also comes back if
   * reopening fails.
   */
  private static RecordStore openStoreAt(int rsi, RecordBase rb) {
    RecordStore s = null;
    try {
      s = RecordStore.openRecordStore(rb.getStoreNames()[rsi], false);
      log("record " + rb.getStoreNames()[rsi] + " SIZE " + s.getSize());
      // getSize counts bytes, so with the limit of 5000 a 4999-byte store still takes a record
      // while a 5000-byte store does not.
      if ( s.getSize() < RecordStoreManager.maxRecordSize) {
        rb.setIndex(rsi);
        return s;
      }
      else {
          s.closeRecordStore();
          return null;
      }
    }
    catch (RecordStoreNotFoundException ex1) {
      try {
        s = RecordStore.openRecordStore(rb.getStoreNames()[rsi], true);
        rb.setIndex(rsi);
      }
      catch (Exception ex2) {}
    }
    catch (RecordStoreException ex3) {
      CommandDispatcher.register(new DebugInfoRequest("Store is broken, delete it "
                                                      + ex3.getMessage()));
      try {
        RecordStore.deleteRecordStore(rb.getStoreNames()[rsi]);
      }
      catch (Exception ex4) {
        CommandDispatcher.register(new DebugInfoRequest(
            "Store is broken, delete it ex " + ex4.getMessage()));
      }
      try {
        s = RecordStore.openRecordStore(rb.getStoreNames()[rsi], true);
        rb.setIndex(rsi);
      }
      catch (Exception ex5) {}
    }
    return s;
  }

	private static RecordStore openWritableStore(RecordBase rb) {
		// Determine which store to open. Try the indexed store first
        RecordStore s = null;

        // A negative index means no store has been chosen yet. Each name is tried in order, and
        // the first store below the size limit is used.
        if (rb.getIndex()<0) {
          /* first run: seek a writable store */
          log("first seek " + rb.getStoreNames()[0]);
          for (int i = 0; i < rb.getStoreNames().length; i++) {
            s = openStoreAt(i, rb);
            if (s != null ) {
              return s;
            }
          }
          /* none found, recreate the first store */
          rb.setIndex(0);
          try {
            RecordStore.deleteRecordStore(rb.getStoreNames()[0]);
          }
          catch (Exception ex) {
          }
          try {
            s = RecordStore.openRecordStore(rb.getStoreNames()[0], true);
            rb.setIndex(0);
          }
          catch (Exception ex) {
          }
		}
        else {
            // With a known index only that store is tried. If it is full, the ring advances: with
            // three names, index 2 wraps to 0 and index 0 moves to 1.
            int recSpace = rb.getIndex();
            s = openStoreAt(recSpace, rb);
            if (s != null)
                return s;
            /* last store full. select next store */
            if (recSpace >= rb.getStoreNames().length - 1)
              recSpace = 0;
            else
              ++recSpace;

            rb.setIndex(recSpace);
            // Store overflow.  Next store is cleared for reuse.
            log("DELETE record " + rb.getStoreNames()[recSpace]);
            try {
              RecordStore.deleteRecordStore(rb.getStoreNames()[recSpace]);
            }
            catch (Exception e) {
              log("EXCEPTION DELETE record " + e.getMessage());
              // RecordStore.deleteRecordStore throws while the store is open in this MIDlet, so
              // the fallback opens and closes it once and then retries the delete.
              try {
                RecordStore full = RecordStore.openRecordStore(rb.getStoreNames()[recSpace],
                                                false);
                full.closeRecordStore();
                RecordStore.deleteRecordStore(rb.getStoreNames()[recSpace]);
              }
              catch (Exception ex1) {
                log("EXC2 DELETE record " + ex1.getMessage());
                CommandDispatcher.register(new DebugInfoRequest(
                    "EXC2 DELETE record " + ex1.getMessage()));
              }
            }
            try {
              s = RecordStore.openRecordStore(rb.getStoreNames()[recSpace],
                                              true);
              rb.setIndex(recSpace);
            }
            catch (Exception ex) {
              }
            }
        // A null here makes addRecord in storeObject throw, which storeObject logs and reports as
        // a debug request.
        return s;
	}

  /**
   * Добавить новый объект любого из поддерживаемых классов в хранилище.
   * Если Хранилище переполнено, будут удалены самые старые указанного класса.
   * положение в фале в классе обновится *SIDE EFFECT*.
   * @param rb
   */
  public static void storeObject(RecordBase rb) {
    // Serializing happens before any store is opened. The store is closed in finally whatever
    // happens. A failure is logged and reported as a debug request, never thrown to the caller.
    synchronized (rb.getStoreNames()[0]) {
      /* Serialize the object */
      log("storeObject1 " + rb.getStoreNames()[0]);
      byte[] data = rb.serialize();
      RecordStore store = null;
      try {
        // Проверить состояние хранилища
        store = openWritableStore(rb);
        store.addRecord(data, 0, data.length);
      }
      catch (Exception ex) {
          log("storeObject Exception "+ex.getMessage());
          CommandDispatcher.register(new DebugInfoRequest(
            "storeObject Exception "+ ex.getMessage()));
      }
      finally {
        try {
          if (store != null) {
          store.closeRecordStore();
          }
        }
        catch (Exception ex1) {
        }
      }
    log("storeObject2 " + rb.getStoreNames()[0]);
    }
  }

  /**
   * Группа удаляется вместе
   */
  public static void deleteObjects(RecordBase rb , RecordSlot[] objs) {
    if (rb == null || objs == null || objs.length <= 0) {
        return;
    }

    // Slots are processed in array order, and a store is reopened only when the store index
    // changes. For example, indexes 0, 0, 1 need two opens, while 0, 1, 0 need three. Slots with a
    // negative id or index are skipped. A failed delete of one record does not stop the rest.
    synchronized (rb.getStoreNames()[0]) {
        log("deleteObjects1 " + rb.getStoreNames()[0]);
        RecordStore store = null;
        try {
          int i;
          int currIndex = -1;
          Log.log(5, "Records to delete " + objs.length);
          for (i = 0; i < objs.length; ++i) {
            RecordSlot e = objs[i];
            if (e.recordId < 0 ||
                e.storeIndex < 0) {
              continue;
            }
            if ( currIndex != e.storeIndex) {
              if (store != null) {
                //Сброс буфера и закрытие хранилища
                try {
                  store.closeRecordStore();
                }
                catch (Exception ex2) {
                }
                store = null;
              }
              currIndex = e.storeIndex;

              log("Delete RecordStore " + currIndex);
              try {
                store = RecordStore.openRecordStore(rb.getStoreNames()
                    [currIndex], false);
              }
              catch (Exception ex3) {
              }
            }
            if (store != null) {
              try {
                store.deleteRecord(e.recordId);
              }
              catch (Exception ex1) {
                log("Exception deleteRecord: " + ex1.getMessage());
              }
            }
          }
        }
        catch (Exception ex) {
        }
        finally {
          if (store != null) {
            try {
              //Сброс буфера и закрытие хранилища
              store.closeRecordStore();
            }
            catch (Exception ex3) {
                log("Exception closeRecordStore: " + ex3.getMessage());
            }
          }
        }
        log("deleteObjects2 " + rb.getStoreNames()[0]);
    }
  }

  /**
   * Stops at the first store holding any record. Stores that are missing or fail to open count as
   * empty.
   */
  public static boolean hasRecords(RecordBase rb) {
      synchronized (rb.getStoreNames()[0]) {
          boolean has = false;
          for(int i = 0; i < rb.getStoreNames().length; ++i) {
              RecordStore s = null;
              try {
                  s = RecordStore.openRecordStore(rb.getStoreNames()[i],
                  false);
        if (s.getNumRecords() > 0) {
            has = true;
        }
              }
              catch (Exception e) {
              }
              finally {
                  if (s != null) {
                      try {
                          s.closeRecordStore();
                      } catch (Exception ex) {}
                  }
              }
              if (has)
                  break;
          }
         return has;
      }
  }

	/**
	 * Sums record counts over every store name, treating stores that cannot be opened as empty.
	 */
	public static int countRecords(RecordBase rb) {
		int count = 0;
        synchronized (rb.getStoreNames()[0]) {
      for (int i = 0; i < rb.getStoreNames().length; ++i) {
        RecordStore s = null;
        try {
          s = RecordStore.openRecordStore(rb.getStoreNames()[i],
                                          false);
          count += s.getNumRecords();
        }
        catch (Exception e) {
        }
        finally {
          if (s != null) {
            try {
              s.closeRecordStore();
            }
            catch (Exception ex) {
            }
          }
        }
      }
	  log("Records in Store "+count);
      return count;
        }
	}

  /**
   * Sizes the result with countRecords, then reads stores in name order, so records from store 0
   * precede those of store 1. Each element gets its record id before deserializing. Null comes
   * back when no store holds records or an outer exception occurs. A failure inside one store ends
   * that store's reading but keeps elements read earlier.
   */
  public static RecordBase[] getStoredObjects(RecordBase rb) {
    RecordBase[] result = null;
    synchronized (rb.getStoreNames()[0]) {

      Log.log(5, "getStoredObjects1 " + rb.getStoreNames());
      log("getStoredObjects1 " + rb.getStoreNames());
        RecordBase [] r = null;

        int i, l = 0;
        //Определяем набор доступных объектов
        try {
            int total = countRecords(rb);
            Log.log(5, "Records to send " + total);
            if (total > 0) {
                // Создаем получателя нужного типа
                r = rb.newArray(total);
            }

            // Получаем данные
            for (i = 0; i < rb.getStoreNames().length; ++i) {
                RecordStore s = null;
                RecordEnumeration e = null;

                try {
                    s = RecordStore.openRecordStore(rb.getStoreNames()[i], false);
                    e = s.enumerateRecords(null, null, false);

                    Log.log(5, "record " + rb.getStoreNames()[i] + " size " + e.numRecords());
                    log("record " + rb.getStoreNames()[i] + " size " + e.numRecords());

                    if (e.numRecords() > 0) {
                        // The enumeration has no filter or comparator, so record order is whatever
                        // the platform's nextRecordId yields.
                        for (int j = 0; j < e.numRecords(); ++j) {
                            r[l] = rb.newInstance();
                            r[l].recordId = e.nextRecordId();
                            byte[] v = s.getRecord(r[l].recordId);
                            r[l].deserialize(v);
                            ++l;
                        }
                    }
                    e.destroy();
                    e = null;
                    s.closeRecordStore();
                    s = null;
                }
                catch (Exception ex) {
                    try {
                        s.closeRecordStore();
                        e.destroy();
                    } catch (Exception ex2) {
                    }
                }
            }
            result = r;
        }
        catch (Exception ex1) {
            Log.log(5, "Exception " + ex1.getMessage());
        }
        finally {
            Log.log(5, "Close record " );
        }
        Log.log(5, "getStoredObjects2 " + rb.getStoreNames());
        log("getStoredObjects2 " + rb.getStoreNames());
    }
    return result;
  }

	/**
	 * Deletes each store name in turn, skipping names that do not exist or cannot be deleted.
	 */
	public static void deleteAllStores(RecordBase rb) {
      synchronized (rb.getStoreNames()[0]) {
          for (int i = 0; i < rb.getStoreNames().length; ++i) {
              try {
                  RecordStore.deleteRecordStore(rb.getStoreNames()[i]);
              } catch (RecordStoreException ex) {
              }
          }
      }
	}

    /**
     * Logs at level 4, while the direct Log.log calls in this class use level 5.
     */
    private static void log(String str) {
        Log.log(4, str);
    }

}
