/*
 * Persists the login fields in the RMS store "AlteTroRms". Opening the store at construction
 * decides GameData.isLoggedIn and, when a record exists, copies it into GameData. saveProfile
 * rebuilds the whole store, so only the record just written remains. loadProfile reads fields in
 * the order saveProfile writes them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Wraps the "AlteTroRms" record store, which holds one record: two UTF strings and a boolean.
 */
public class RmsStore
{
    public ByteArrayOutputStream bytesOut = null;
    public DataOutputStream dataOut = null;
    public ByteArrayInputStream bytesIn = null;
    public DataInputStream dataIn = null;
    public RecordStore store = null;
    public RecordEnumeration recordEnum = null;
    public int currentRecordId;

    public RmsStore() 
    {
        try
        {
            // true creates the store if it does not exist yet.
            store = RecordStore.openRecordStore("AlteTroRms", true);
            recordEnum = store.enumerateRecords(null, null, true);
            // An empty store sets isLoggedIn true; a store with records sets it false and loads
            // them.
            if (store.getNumRecords() <= 0)
            {
                GameData.isLoggedIn = true;
            }
            else
            {
                GameData.isLoggedIn = false;
                loadProfile();
            }
        }
        catch (Exception e)
        {
            System.out.println("rms open error! " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void saveProfile(String account, String password, boolean focus)
    {
        byte[] data = null;
        try 
        {            
            // 先关闭当前存储器
            store.closeRecordStore();
            // 删除存储器
            RecordStore.deleteRecordStore("AlteTroRms");
            // 重新打开存储器
            store = RecordStore.openRecordStore("AlteTroRms", true);

            // 创建字节数组输出流和数据输出流
			bytesOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bytesOut);            

            // The order must match loadProfile: account goes to focusText, password to keyText,
            // focus to adEnabled.
            dataOut.writeUTF(account);
            dataOut.writeUTF(password);
            dataOut.writeBoolean(focus);
            dataOut.flush();

            data = bytesOut.toByteArray();
            if (store != null)
            {
                store.addRecord(data, 0, data.length);
            }

            dataOut.close();
            bytesOut.close();
		}
        catch (Exception e) 
        {
            GameData.soundEnabled = true;
            System.out.println("initRms error! " + e.getMessage());
            e.printStackTrace();
            try
            {
                if (null != dataOut) dataOut.close();
                if (null != bytesOut) bytesOut.close();
            }
            catch (Exception ex)
            {            
            }
		}
    }

    private void loadProfile()
    {
        System.out.println("load rms ");
        try
        {
            if (null != recordEnum)
            {
                // Every record is read in turn, so if there were several the last one's values
                // would stay in GameData.
                while (recordEnum.hasNextElement())
                {
                    currentRecordId = recordEnum.nextRecordId();
                    byte[] data = store.getRecord(currentRecordId);
                    bytesIn = new ByteArrayInputStream(data);
                    dataIn = new DataInputStream(bytesIn);

                    // 按写入顺序读取
                    GameData.focusText = dataIn.readUTF();
                    GameData.keyText = dataIn.readUTF();
                    GameData.adEnabled = dataIn.readBoolean();
                }
            }
        }
        catch (Exception e)
        {
          System.out.println(" decodeName error! " + e.getMessage());
          e.printStackTrace();
        }
    }
}
