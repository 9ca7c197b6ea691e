package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

public class StringValueCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	// Coder information
	public int getBrokerType()
	{
		return 65;
	}

	public int getCoderType()
	{
		return CODER_SIMPLE;
	}

	// Translation table constants for en/de coding extended unicode characters with a byte array
	private static final byte ascii0 = 0x30; // 48 = 0 char
	private static final byte asciia = 0x61; // 97 = a char
	private static final byte asciib = 0x5c; // 92 = \ char
	private static final byte asciiu = 0x75; // 117 = u char

	private static final byte[] escesc =
	{ asciib, asciiu, asciib, asciiu };
	private static final byte[] hex =
	{ ascii0, ascii0 + 1, ascii0 + 2, ascii0 + 3, ascii0 + 4, ascii0 + 5, ascii0 + 6, ascii0 + 7, ascii0 + 8,
			ascii0 + 9, asciia, asciia + 1, asciia + 2, asciia + 3, asciia + 4, asciia + 5 };

	// Coder parameter
	private static final String DEFAULT = new String();
	private static final int WIRE_SIZE = -1;

	// Constructors

	public StringValueCoder()
	{
		this(false);
	}

	public StringValueCoder(boolean forNames)
	{
		super(DEFAULT, WIRE_SIZE);
		this.forNames = forNames;
	}

	// Coder implementation
	public void encode(BytePoolWriter writer, Object data)
	{
		// data should be instance of String
		String str = data.toString();

		int strlen = str.length();
		char ch[] = new char[strlen];
		str.getChars(0, strlen, ch, 0);

		// is it an extended string?
		boolean isExtended = false;
		for (int i = 0; i < strlen; i++)
		{
			// characters above 255 don't fit into a single byte, and a literal backslash-u must
			// be escaped as decode reads it as an escape
			if (ch[i] < 0 || ch[i] > 0xff || (ch[i] == 0x5c && i < strlen - 1 && ch[i + 1] == asciiu))
			{
				isExtended = true;
				break;
			}
		}
		if (forNames)
			writer.startTag();
		else
			writer.startField();

		// if not an extended string, straight 8 bit bytes
		if (!isExtended)
		{
			byte b[] = new byte[strlen];
			for (int i = 0; i < b.length; i++)
			{
				b[i] = (byte) ch[i];
			}
			writer.write(b);
		}
		// else do UCS8 encoding of extended characters
		else
		{
			for (int i = 0; i < strlen; i++)
			{
				if (ch[i] >= 0 && ch[i] < 0xff)
				{
					if (ch[i] == 0x5c && i < strlen - 1 && ch[i + 1] == asciiu)
					{
						// escape escape character
						writer.write(escesc);
						i++;
					}
					else
					{
						// turn into single byte
						writer.writeByte(ch[i] & 0xFF);
					}
				}
				else
				{
					// UCS8 character encoding
					writer.writeByte(asciib);
					writer.writeByte(asciiu);
					writer.writeByte(hexChar((ch[i] >> 12) & 0x0f));
					writer.writeByte(hexChar((ch[i] >> 8) & 0x0f));
					writer.writeByte(hexChar((ch[i] >> 4) & 0x0f));
					writer.writeByte(hexChar((ch[i] >> 0) & 0x0f));
				}
			}
		}
		if (forNames)
			writer.endTag();
		else
			writer.endField();

	} // encode()

	private int hexChar(int val)
	{
		return hex[val];
	} // hexChar()

	private int hexCharToInt(byte b)
	{
		int ch = b & 0xff;
		if (ch >= asciia)
			return ch - asciia + 10;
		return ch - ascii0;
	} // hexCharToInt()

	/**
	 * Decodes a String
	 */
	public Object decode(BytePoolReader reader)
	{

		if (_verbose)
			log("decode ( position=" + reader.getPosition() + ")");

		// length dependent on whether tag encoding or value
		int len = 0;
		len = forNames ? reader.readShort() : reader.readInt() - 4;

		if (_verbose)
			log("decode ( length=" + len + ")");
		int pos = 0;

		byte b[] = new byte[len];
		char ch[] = new char[len];
		reader.read(b);

		if (_verbose)
		{
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < b.length; i++)
			{
				buf.append(Integer.toHexString(b[i] & 0xff));
				buf.append(' ');
			} // for
			log("tag=" + buf.toString());
		} // if verbose -- end

		for (int i = 0; i < len; i++)
		{
			// turn UCS8 encoded character back into proper unicode
			if (b[i] == asciib && i < len - 3 && b[i + 1] == asciiu)
			{
				if (b[i + 2] == asciib && b[i + 3] == asciiu)
				{
					ch[pos++] = 0x5c;
					ch[pos++] = 0x75;
					i += 3;
				}
				else if (i < len - 5)
				{
					ch[pos++] = (char) ((hexCharToInt(b[i + 2]) << 12) | (hexCharToInt(b[i + 3]) << 8)
							| (hexCharToInt(b[i + 4]) << 4) | (hexCharToInt(b[i + 5]) << 0));
					i += 5;
				}
				else
					ch[pos++] = (char) (b[i] & 0xff); // end of string error?
			}
			else
				ch[pos++] = (char) (b[i] & 0xff);
		}
		String str;
		if (pos < len)
		{
			char n[] = new char[pos];
			System.arraycopy(ch, 0, n, 0, n.length);
			str = new String(n);
		}
		else
			str = new String(ch);

		if (_verbose)
			log("decoded tag is \"" + str + "\"");

		return str;
	}

	// class objects

	/**
	 * Returns lang.String
	 */
	public Class getJavaClass()
	{
		return String.class;
	}

	/**
	 * logging utility method, prepends message with a tag prefix
	 * @param msg message to log
	 */
	protected static void log( String msg ) {
		java.lang.System.out.println("\\TAG-coder\\ > " + msg);
	}
	
	/////////////////////////////////////////////
	// private static utiltiy methods
	/////////////////////////////////////////////
	private boolean forNames = false;
}
