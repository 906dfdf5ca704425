package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ConditionTest {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);
	private final GameState state = new GameState();

	private Condition read() {
		return Condition.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	/**
	 * Layout: type 0, a mode byte (0 for the save's flags, 1 for the global ones), then the flag
	 * index as a short.
	 */
	private void flag(int mode, int index) throws Exception {
		out.writeByte(0);
		out.writeByte(mode);
		out.writeShort(index);
	}

	/**
	 * Layout: type 1, variable index 1, an op byte and a short operand. The buffer is cleared
	 * first, so each call replaces the last condition.
	 */
	private void variable(int op, int operand) throws Exception {
		bytes.reset();
		out.writeByte(1);
		out.writeShort(1);
		out.writeByte(op);
		out.writeShort(operand);
	}

	@Test
	public void aFlagConditionReadsTheSavesFlagsOrTheGlobalOnes() throws Exception {
		state.flags = new boolean[] { false, true };
		// A static field, so it stays set for any test that runs later.
		GameState.globalFlags = new boolean[] { true, false };
		flag(0, 1);
		assertTrue(read().check(state, null));
		bytes.reset();
		flag(1, 1);
		assertFalse(read().check(state, null));
		bytes.reset();
		flag(1, 0);
		assertTrue(read().check(state, null));
	}

	@Test
	public void aVariableConditionComparesGreaterLesserOrEqual() throws Exception {
		state.variables = new short[] { 0, 5 };
		variable(VariableCondition.OP_GREATER, 4);
		assertTrue(read().check(state, null));
		// Greater is strict: 5 is not greater than 5.
		variable(VariableCondition.OP_GREATER, 5);
		assertFalse(read().check(state, null));
		variable(VariableCondition.OP_LESSER, 6);
		assertTrue(read().check(state, null));
		variable(VariableCondition.OP_EQUALS, 5);
		assertTrue(read().check(state, null));
		variable(VariableCondition.OP_EQUALS, 4);
		assertFalse(read().check(state, null));
	}

	@Test
	public void aCompositeConditionNeedsAllOrAnyOfItsConditions() throws Exception {
		state.flags = new boolean[] { true, false };
		// Layout: type 2, a mode byte (0 for all, 1 for any), a count byte, then that many
		// conditions. With flags true and false, all fails and any holds.
		out.writeByte(2);
		out.writeByte(0);
		out.writeByte(2);
		flag(0, 0);
		flag(0, 1);
		assertFalse(read().check(state, null));
		bytes.reset();
		out.writeByte(2);
		out.writeByte(1);
		out.writeByte(2);
		flag(0, 0);
		flag(0, 1);
		assertTrue(read().check(state, null));
	}

	@Test
	public void aCompositeConditionOfNoConditionsHoldsForAllAndNotForAny() throws Exception {
		// With no conditions, all holds vacuously and any finds nothing.
		out.writeByte(2);
		out.writeByte(0);
		out.writeByte(0);
		assertTrue(read().check(state, null));
		bytes.reset();
		out.writeByte(2);
		out.writeByte(1);
		out.writeByte(0);
		assertFalse(read().check(state, null));
	}

	@Test
	public void anAreaConditionChecksTheRuleTheAreaIsOn() throws Exception {
		// Ten zero bytes give an area whose currentIndex starts at 0, while the condition asks for
		// rule 1.
		EventArea area = new EventArea(new DataInputStream(new ByteArrayInputStream(new byte[10])));
		out.writeByte(3);
		out.writeByte(1);
		Condition condition = read();
		assertFalse(condition.check(state, area));
		area.currentIndex = 1;
		assertTrue(condition.check(state, area));
	}
}
