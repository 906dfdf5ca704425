/*
 * A condition that compares one entry of GameState.variables with a stored operand. The comparison
 * is chosen by an operator code: 0 for greater, 1 for less, 2 for equal. The constructor reads a
 * short index, a byte operator and a short operand, in that order.
 */
package unnamed;

import java.io.DataInputStream;

public final class VariableCondition extends Condition
{
    private short variableIndex;
    private byte op;
    private short operand;

    public static final byte OP_GREATER = 0; // 大于
    public static final byte OP_LESSER = 1; // 小于
    public static final byte OP_EQUALS = 2; // 等于

    static
    {
        String[] opNames = {"大於", "小於", "等於"};
    }

    public VariableCondition(DataInputStream stream)
    {
        try
        {
            variableIndex = stream.readShort();
            op = stream.readByte();
            operand = stream.readShort();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public final boolean check(GameState state, EventArea instance)
    {
        // Any operator value outside 0 to 2 falls through to false. For example, with variables[3]
        // equal to 5 and operand 5, operator 0 gives false and operator 2 gives true.
        switch (op)
        {
            case OP_GREATER:
                if (state.variables[variableIndex] > operand)
                {
                    return true;
                }
                break;

            case OP_LESSER:
                if (state.variables[variableIndex] < operand)
                {
                    return true;
                }
                break;

            case OP_EQUALS:
                if (state.variables[variableIndex] == operand)
                {
                    return true;
                }
                break;
        }

        return false;
    }
}
