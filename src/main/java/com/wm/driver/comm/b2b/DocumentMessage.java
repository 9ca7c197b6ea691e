/*
 * Document-type message that stores raw document bytes and optional out-of-band IData inside an
 * IData body, under the keys $wmdocbody and $wmdocoob. Static helpers convert between bytes and a
 * standalone IData using the same body key, while the instance methods read and write that key on
 * the message's own body.
 */
package com.wm.driver.comm.b2b;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.Properties;

public class DocumentMessage extends WmMessage
{
  public static final String DOCBODY_KEY = "$wmdocbody";
  public static final String DOCOOB_KEY = "$wmdocoob";
  protected int msgType = DOCUMENT_MESSAGE;

  public DocumentMessage() {
  }

  protected DocumentMessage(String uuid, String cmd, IData hdr, IData data, long ttl, Properties props) {
    super(uuid, cmd, hdr, data, ttl, DOCUMENT_MESSAGE, props);
  }

  public int getMsgType() {
    return this.msgType;
  }

  public static IData createIDataFromBytes(byte[] rawInput)
  {
    IData encodedIdata = IDataFactory.create();
    IDataCursor cr = encodedIdata.getCursor();
    cr.insertAfter("$wmdocbody", rawInput);
    cr.destroy();
    return encodedIdata;
  }

  /**
   * A null input yields null; otherwise the first $wmdocbody entry is cast to byte[], so a value
   * of another type throws ClassCastException.
   */
  public static byte[] createBytesFromIData(IData input) {
    if (input != null) {
      IDataCursor cr = input.getCursor();
      cr.first("$wmdocbody");
      byte[] docbody = (byte[])cr.getValue();
      cr.destroy();
      return docbody;
    }
    return null;
  }

  public byte[] getDocBody() {
    if (this.body != null) {
      IDataCursor cr = this.body.getCursor();
      cr.first("$wmdocbody");
      byte[] docbody = (byte[])cr.getValue();
      cr.destroy();
      return docbody;
    }
    return null;
  }

  /**
   * Creates the body on first use, then overwrites an existing $wmdocbody entry or appends one, so
   * repeated calls keep a single body entry.
   */
  public void setDocBody(byte[] outBytes) {
    if (this.body == null)
      this.body = IDataFactory.create();
    IDataCursor cr = this.body.getCursor();
    if (cr.first("$wmdocbody"))
      cr.setValue(outBytes);
    else
      cr.insertAfter("$wmdocbody", outBytes);
    cr.destroy();
  }

  public static void addOutOfBand(IData payload, IData oob) {
    if (oob == null) {
      return;
    }
    IDataCursor idc = payload.getCursor();
    idc.insertAfter("$wmdocoob", oob);
    idc.destroy();
  }

  public IData getOutOfBand() {
    if (this.body != null) {
      IData docoob = null;
      IDataCursor cr = this.body.getCursor();
      if (cr.first("$wmdocoob")) {
        docoob = (IData)cr.getValue();
      }
      cr.destroy();
      return docoob;
    }
    return null;
  }
}
