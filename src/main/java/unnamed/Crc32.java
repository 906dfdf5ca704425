/*
 * Computes a table-driven CRC over a byte range, building a 256-entry lookup table on the first
 * call and reusing it on later calls.
 */
package unnamed;

final class Crc32
{
	private static int[] crcTable = null;

	static int crc32(byte[] data, int offset, int length)
	{
		int crc = -1;
		// Build the lookup table on first use
		if (Crc32.crcTable == null)
		{
			Crc32.crcTable = new int[256];
			for (int i = 0; i < 256; ++i)
			{
				int value = i;
				for (int bit = 0; bit < 8; ++bit)
				{
					if ((value & 1) == 1)
					{
						value = value >>> 1 ^ -306674912;
						continue;
					}
					value >>>= 1;
				}
				Crc32.crcTable[i] = value;
			}
		}
		for (int i = offset; i < length + offset; ++i)
		{
			crc = crc >>> 8 ^ crcTable[(data[i] ^ crc) & 255];
		}
		// The register starts as all ones and is inverted again on return.
		return crc ^ -1;
	}
}
