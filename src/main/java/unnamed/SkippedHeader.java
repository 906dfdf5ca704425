/*
 * Consumes a byte and four shorts from the stream so the data after this block can be read.
 */
package unnamed;

import java.io.DataInputStream;

public final class SkippedHeader {
	
	public SkippedHeader(DataInputStream dis){
		try{
			dis.readByte();
			dis.readShort(); 
			dis.readShort(); 
			dis.readShort(); 
			dis.readShort(); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
