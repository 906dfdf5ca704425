/*
 * Scans a table at the start of a stream: a short count, then entries of a UTF name and an int
 * length. On the first entry whose name matches, the constructor skips that many bytes and stops.
 * Callers then read from the public stream field and call close when finished.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SectionReader
{
    public DataInputStream stream;

    public SectionReader(DataInputStream steam, String sectionName)
    {
        stream = steam;
        try
        {
            // 读取文件所有部分的名字
            short partCount = stream.readShort();
            for (int i = 0; i < partCount; i++)
            {
                String part = stream.readUTF();
                int length = stream.readInt();

                // 如果是目标部分的名字，跳过其长度后返回
                if (part.equals(sectionName))
                {
                    stream.skip(length);
                    // If no name matches, the stream is left just after the last table entry read.
                    return;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void close()
    {
        try
        {
            stream.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
