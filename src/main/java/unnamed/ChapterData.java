/*
 * Parses one chapter record from a binary stream in a fixed order: a byte-counted list of
 * conditions, a kind byte, a result actor id, a direction byte and a short-counted list of
 * effects. createResult later turns the stored id and direction into an Actor.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * @desc 章节, 条件的集合
 **/
public final class ChapterData
{
    /**
     * 条件的数组
     */
    public Condition[] conditions;
    /**
     * 类型
     */
    public byte kind = 0;
    /**
     * 结果角色的id
     */
    private int resultId;
    /**
     * 该章节角色的方向
     */
    private byte flags;
    /**
     * 该章节的事件
     */
    public Effect[] events;

    public ChapterData(DataInputStream stream)
    {
        // Parsing happens inside the constructor, so a read failure still yields an object whose
        // later fields keep their defaults.
        readFrom(stream);
    }

    private void readFrom(DataInputStream stream)
    {
        try
        {
            // 读取条件
            byte condCount = stream.readByte();
            // The count is a signed byte, so zero or a negative value leaves conditions null, and
            // callers must allow for that.
            if (condCount > 0)
            {
                conditions = new Condition[condCount];
                for (int i = 0; i < conditions.length; i++)
                {
                    conditions[i] = Condition.read(stream);
                }
            }
            // 读取类型
            kind = stream.readByte();
            // 读取结果角色的id
            resultId = stream.readShort();
            // 读取结果角色的动画方向
            flags = stream.readByte();
            // 读取事件
            short eventLength = stream.readShort();
            if (eventLength > 0)
            {
                events = new Effect[eventLength];
                // The shared static counter is reset to 0 before each chapter's effects are read,
                // so the Effect.read calls see it start over per chapter. It is left unchanged
                // when there are no events.
                Effect.counter = 0;
                for (int i = 0; i < events.length; i++)
                {
                    events[i] = Effect.read(stream);
                }
            }
        } catch (Exception e)
        {
            // A read failure is only printed. Fields read so far keep their values, and the rest
            // stay at their defaults.
            e.printStackTrace();
        }
    }


    public final Actor createResult()
    {
        // The id is looked up by its decimal string, so resultId 42 loads "42". A null result from
        // load is returned as is.
        Actor actor = Actor.load(String.valueOf(resultId));
        if (actor != null && actor.animation != null)
        {
            actor.setDirection(flags);
        }
        return actor;
    }
}
