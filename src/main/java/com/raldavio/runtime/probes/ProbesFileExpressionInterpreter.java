/*
 * Compiles a JSON array of stack-machine instructions into a list of small interpreter objects,
 * then runs that list against an array of input values to compute one result. Each instruction
 * object reads its operands from the JSON once, when the list is built. Each run gets a fresh
 * context that holds a value stack, a program counter and the input array. Each instruction pops
 * its operands, pushes its result and then steps to the next slot or jumps to an absolute slot
 * index. A "return" instruction pops the result and ends the run. Lookups of classes, fields,
 * methods and constructors are resolved on first use and cached on the instruction object, so
 * later runs and other threads reuse them.
 */
package com.raldavio.runtime.probes;

import com.raldavio.runtime.integrations.CodeController;
import com.raldavio.runtime.util.ReflectionUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;

/**
 * Holds the built instruction list, which the code never changes after construction; one instance
 * can be run many times, each run with its own stack.
 */
public class ProbesFileExpressionInterpreter {

    /**
     * Slot i holds instruction i of the JSON array, so jump targets ("line") index this list
     * directly; slots for non-object entries stay null so later indexes do not shift.
     */
    private final List<InstructionInterpreter> interpreters = new ArrayList<InstructionInterpreter>();

    /**
     * A null array yields an empty interpreter. optJSONObject returns null for an entry that is
     * not an object, and that becomes a null slot. A missing field, a bad number or an unknown
     * opCode throws here, so no partly built interpreter is ever returned.
     */
    public ProbesFileExpressionInterpreter(org.json.JSONArray instructions) throws JSONException {
        if (instructions != null)
            for (int i = 0; i < instructions.length(); ++i)
                interpreters.add(createInstructionInterpreter(instructions.optJSONObject(i)));
    }

    /**
     * True when the JSON array was null or had no entries; null slots still count as entries.
     */
    public boolean isEmpty() {
        return interpreters.size() == 0;
    }

    /**
     * An empty list returns null without creating a context. Otherwise the returned value is
     * whatever the "return" instruction popped, and any exception thrown by an instruction passes
     * through to the caller.
     */
    public Object execute(Object[] context) throws Exception {
        if (isEmpty())
            return null;
        ProbesFileExpressionInterpreterContext interpreterContext = new ProbesFileExpressionInterpreterContext(context);
        return interpreterContext.execute(interpreters);
    }

    /**
     * Switches on "opCode" and returns an anonymous interpreter. Constants and lookup keys are
     * parsed here and captured in final locals, so bad input fails at build time rather than at
     * run time.
     */
    private static InstructionInterpreter createInstructionInterpreter(org.json.JSONObject instruction) throws JSONException {
        // A null entry gives a null slot, which the run loop skips by advancing one slot.
        if (instruction == null)
            return null;
        switch (instruction.getString("opCode")) {
            // Pops the top value as the result and sets the returned flag; the pointer is not
            // moved because the run loop stops at once.
            case "return":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.ret();
                    }
                };
            // Pushes a null reference, which ifnull or ifnonnull can test later.
            case "null":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(null);
                    }
                };
            // The value is stored as a JSON string and parsed once; for example "42" pushes a
            // boxed Integer 42, and a string that is not an int throws NumberFormatException while
            // the list is built.
            case "int": {
                final int value = Integer.parseInt(instruction.getString("value"));
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(value);
                    }
                };
            }
            // Pushes a boxed Long; the long operations cast the popped Object straight to long, so
            // they need this Long rather than an Integer.
            case "long": {
                final long value = Long.parseLong(instruction.getString("value"));
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(value);
                    }
                };
            }
            // Pushes a boxed Double, which popDouble and the double operations need as their
            // operand type.
            case "double": {
                final double value = Double.parseDouble(instruction.getString("value"));
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(value);
                    }
                };
            }
            // Pushes a boxed Float; the float operations and comparisons cast to Float and would
            // fail on a Double.
            case "float": {
                final float value = Float.parseFloat(instruction.getString("value"));
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(value);
                    }
                };
            }
            // Pushes the string exactly as it appears in the JSON.
            case "string": {
                final String value = instruction.getString("value");
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(value);
                    }
                };
            }
            // Only an int of exactly 1 becomes true; 0, 2 and -1 all become false.
            case "i2z":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popInt() == 1);
                    }
                };
            // Keeps the low 8 bits as a signed byte; for example 300 becomes 44 (300 - 256).
            case "i2b":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep((byte) context.popInt());
                    }
                };
            // Keeps the low 16 bits as a signed short; for example 70000 becomes 4464 (70000 -
            // 65536).
            case "i2s":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep((short) context.popInt());
                    }
                };
            // Keeps the low 16 bits as an unsigned char code unit; for example -1 becomes 65535.
            case "i2c":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep((char) context.popInt());
                    }
                };
            // Widening, so every int value is kept exactly.
            case "i2l":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep((long) context.popInt());
                    }
                };
            // Rounds to the nearest float, which can lose precision above 2^24; for example
            // 16777217 becomes 16777216.0f.
            case "i2f":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep((float) context.popInt());
                    }
                };
            case "i2d":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep((double) context.popInt());
                    }
                };
            // Widening, so every float value, NaN and infinities included, is kept exactly.
            case "f2d":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep((double) context.popFloat());
                    }
                };
            // Truncates toward zero under Java narrowing rules: -2.7f becomes -2, NaN becomes 0,
            // and values out of range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
            case "f2l":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep((long) context.popFloat());
                    }
                };
            // Truncates toward zero; NaN becomes 0 and values beyond the int range clamp, so 3e10f
            // becomes Integer.MAX_VALUE.
            case "f2i":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep((int) context.popFloat());
                    }
                };
            // Truncates toward zero with the same NaN and clamping rules as f2l.
            case "d2l":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep((long) context.popDouble());
                    }
                };
            // Truncates toward zero; for example 1e10 clamps to Integer.MAX_VALUE and -0.9 becomes
            // 0.
            case "d2i":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep((int) context.popDouble());
                    }
                };
            // Rounds to the nearest float; values beyond float range become infinity.
            case "d2f":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep((float) context.popDouble());
                    }
                };
            // Rounds to the nearest double, which is exact only up to 2^53 in magnitude.
            case "l2d":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep((double) context.popLong());
                    }
                };
            // Keeps the low 32 bits; for example 4294967297L becomes 1.
            case "l2i":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep((int) context.popLong());
                    }
                };
            // Rounds to the nearest float, so large longs lose low-order digits.
            case "l2f":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep((float) context.popLong());
                    }
                };
            // Both opcodes share one body. For a NaN operand, a > b, a == b and a < b are all
            // false, so the result falls through to floatNaNResult: fcmpg yields 1 and fcmpl
            // yields -1.
            case "fcmpg":
            case "fcmpl":
                // The opCode is read again because the shared case label alone does not tell which
                // of the two opcodes was matched.
                final int floatNaNResult = instruction.getString("opCode").equals("fcmpg") ? 1 : -1;
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        // Left operand against right operand. The sign of the result is what the
                        // following if-jump tests. fcmpg and fcmpl differ only for NaN.
                        float a = (Float) context.popA(), b = (Float) context.popB();
                        // popA only reads the left operand and popB then removes both, so the
                        // declaration order of a then b must not change; for example 2.0f against
                        // 3.0f pushes -1.
                        context.pushAndStep(a > b ? 1 : a == b ? 0 : a < b ? -1 : floatNaNResult);
                    }
                };
            // The same scheme as the float compare, but the operands must be boxed Doubles.
            case "dcmpg":
            case "dcmpl":
                final int doubleNaNResult = instruction.getString("opCode").equals("dcmpg") ? 1 : -1;
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        // Double comparison that yields a negative, zero or positive int for the
                        // following if-jump; dcmpg and dcmpl differ only for NaN.
                        double a = (Double) context.popA(), b = (Double) context.popB();
                        context.pushAndStep(a > b ? 1 : a == b ? 0 : a < b ? -1 : doubleNaNResult);
                    }
                };
            // Long.compareTo returns -1, 0 or 1, so ifeq, iflt and the like can test the result
            // directly; popA is evaluated before popB here as well.
            case "lcmp":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(((Long) context.popA()).compareTo((Long) context.popB()));
                    }
                };
            // Always jumps to the slot given in "line", whatever is on the stack.
            case "goto":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return true;
                    }
                };
            // Pops one value and jumps when it is null; the value is consumed even when no jump
            // happens.
            case "ifnull":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return ctx.pop() == null;
                    }
                };
            // Pops one value and jumps when it is not null.
            case "ifnonnull":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return ctx.pop() != null;
                    }
                };
            // popInt accepts Integer, Boolean, Byte, Short or Character, so the 1/0 result of
            // instanceof or a compare opcode can be tested directly.
            case "ifeq":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return ctx.popInt() == 0;
                    }
                };
            // Jumps on any nonzero value; a Boolean true counts as 1.
            case "ifne":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return ctx.popInt() != 0;
                    }
                };
            // Jumps when the popped int is negative, for example after a compare yields -1.
            case "iflt":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return ctx.popInt() < 0;
                    }
                };
            // Jumps when the popped int is zero or positive.
            case "ifge":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return ctx.popInt() >= 0;
                    }
                };
            // Jumps only when the popped int is strictly positive.
            case "ifgt":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return ctx.popInt() > 0;
                    }
                };
            // Jumps when the popped int is zero or negative.
            case "ifle":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return ctx.popInt() <= 0;
                    }
                };
            // Compares references by identity, not equals(), so two separately boxed values that
            // are equal can still fail this test.
            case "if_acmpeq":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return ctx.popA() == ctx.popB();
                    }
                };
            // Jumps when the two references differ by identity; it pops both operands either way.
            case "if_acmpne":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return ctx.popA() != ctx.popB();
                    }
                };
            // The left operand sits below the right one; popIntA reads it before popIntB removes
            // both entries.
            case "if_icmpeq":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return ctx.popIntA() == ctx.popIntB();
                    }
                };
            // Jumps when left >= right; for example with the stack [..., 5, 3] the test is 5 >= 3
            // and the jump is taken.
            case "if_icmpge":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return ctx.popIntA() >= ctx.popIntB();
                    }
                };
            // Jumps when left > right; equal values step on to the next slot.
            case "if_icmpgt":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return ctx.popIntA() > ctx.popIntB();
                    }
                };
            // Jumps when left <= right.
            case "if_icmple":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return ctx.popIntA() <= ctx.popIntB();
                    }
                };
            // Jumps when left < right; for example [..., 2, 9] jumps.
            case "if_icmplt":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return ctx.popIntA() < ctx.popIntB();
                    }
                };
            // Jumps when the two ints differ after toInt, so a Boolean true and an Integer 1 count
            // as equal.
            case "if_icmpne":
                return new JumpInstructionInterpreter(instruction) {
                    @Override
                    protected boolean executeCondition(ProbesFileExpressionInterpreterContext ctx) {
                        return ctx.popIntA() != ctx.popIntB();
                    }
                };
            // Pushes the same reference again, so both stack entries point to one object.
            case "dup":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.peek());
                    }
                };
            // Discards the top value, for example the null that invoke pushes for a void method;
            // it steps on its own because nothing is pushed.
            case "pop":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pop();
                        context.step();
                    }
                };
            // Bitwise OR of left and right; popIntA before popIntB keeps the operand order.
            case "ior":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popIntA() | context.popIntB());
                    }
                };
            // Bitwise XOR of the two ints.
            case "ixor":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popIntA() ^ context.popIntB());
                    }
                };
            // Bitwise AND of the two ints.
            case "iand":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popIntA() & context.popIntB());
                    }
                };
            // Negation wraps for Integer.MIN_VALUE, which stays Integer.MIN_VALUE.
            case "ineg":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(-context.popInt());
                    }
                };
            // Order matters: with the stack [..., 7, 3] this pushes 7 - 3 = 4, not -4.
            case "isub":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popIntA() - context.popIntB());
                    }
                };
            // Sum with Java int overflow wrapping; Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
            case "iadd":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popIntA() + context.popIntB());
                    }
                };
            // Product with int overflow wrapping.
            case "imul":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popIntA() * context.popIntB());
                    }
                };
            // A zero divisor throws ArithmeticException out of execute; Integer.MIN_VALUE / -1
            // wraps to Integer.MIN_VALUE.
            case "idiv":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popIntA() / context.popIntB());
                    }
                };
            // The sign follows the dividend: -7 % 3 pushes -1.
            case "irem":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popIntA() % context.popIntB());
                    }
                };
            // Both operands must be boxed Longs, because toLong casts directly; an Integer operand
            // throws ClassCastException.
            case "lor":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popLongA() | context.popLongB());
                    }
                };
            // Bitwise XOR of two Longs.
            case "lxor":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popLongA() ^ context.popLongB());
                    }
                };
            // Bitwise AND of two Longs.
            case "land":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popLongA() & context.popLongB());
                    }
                };
            // Negation of a Long; Long.MIN_VALUE stays Long.MIN_VALUE.
            case "lneg":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(-context.popLong());
                    }
                };
            // Left minus right, with the left operand below the right on the stack.
            case "lsub":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popLongA() - context.popLongB());
                    }
                };
            // Sum with long overflow wrapping.
            case "ladd":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popLongA() + context.popLongB());
                    }
                };
            // Product with long overflow wrapping.
            case "lmul":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popLongA() * context.popLongB());
                    }
                };
            // A zero divisor throws ArithmeticException.
            case "ldiv":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popLongA() / context.popLongB());
                    }
                };
            // The remainder takes the dividend's sign, and a zero divisor throws
            // ArithmeticException.
            case "lrem":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popLongA() % context.popLongB());
                    }
                };
            // Float negation; the operand must be a boxed Float.
            case "fneg":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(-context.popFloat());
                    }
                };
            // Left minus right on Floats.
            case "fsub":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popFloatA() - context.popFloatB());
                    }
                };
            // Sum of two Floats.
            case "fadd":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popFloatA() + context.popFloatB());
                    }
                };
            // Product of two Floats.
            case "fmul":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popFloatA() * context.popFloatB());
                    }
                };
            // Floating division never throws: 1.0f / 0.0f pushes Infinity and 0.0f / 0.0f pushes
            // NaN.
            case "fdiv":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popFloatA() / context.popFloatB());
                    }
                };
            // Java float remainder; a zero divisor yields NaN rather than an exception.
            case "frem":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popFloatA() % context.popFloatB());
                    }
                };
            // Double negation; the operand must be a boxed Double.
            case "dneg":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(-context.popDouble());
                    }
                };
            // Left minus right on Doubles.
            case "dsub":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popDoubleA() - context.popDoubleB());
                    }
                };
            // Sum of two Doubles.
            case "dadd":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popDoubleA() + context.popDoubleB());
                    }
                };
            // Product of two Doubles.
            case "dmul":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popDoubleA() * context.popDoubleB());
                    }
                };
            // As with fdiv, division by zero gives an infinity or NaN.
            case "ddiv":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popDoubleA() / context.popDoubleB());
                    }
                };
            // Java double remainder, with the dividend's sign.
            case "drem":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(context.popDoubleA() % context.popDoubleB());
                    }
                };
            // Array.getLength works for both primitive and object arrays; a value that is not an
            // array throws IllegalArgumentException.
            case "alen":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(java.lang.reflect.Array.getLength(context.pop()));
                    }
                };
            // The array lies below the index on the stack; popA reads the array, then popIntB pops
            // the index and the array.
            case "aaload":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(((Object[]) context.popA())[context.popIntB()]);
                    }
                };
            // Reads an int element, which is pushed as a boxed Integer.
            case "iaload":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(((int[]) context.popA())[context.popIntB()]);
                    }
                };
            // The element is pushed as a Boolean or a Byte depending on the array's actual type.
            // popA only reads the array, so it is still on the stack until popIntB removes it
            // together with the index.
            case "baload":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        Object o = context.popA();
                        if (o instanceof boolean[])
                            context.pushAndStep(((boolean[]) o)[context.popIntB()]);
                        else
                            context.pushAndStep(((byte[]) o)[context.popIntB()]);
                    }
                };
            // Pushes a boxed Short; the int operations accept it through toInt.
            case "saload":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(((short[]) context.popA())[context.popIntB()]);
                    }
                };
            // Pushes a boxed Character, which toInt widens to its code unit.
            case "caload":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(((char[]) context.popA())[context.popIntB()]);
                    }
                };
            // Pushes a boxed Float element.
            case "faload":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(((float[]) context.popA())[context.popIntB()]);
                    }
                };
            // Pushes a boxed Long element.
            case "laload":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(((long[]) context.popA())[context.popIntB()]);
                    }
                };
            // Pushes a boxed Double element.
            case "daload":
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushAndStep(((double[]) context.popA())[context.popIntB()]);
                    }
                };
            // Pushes entry "index" of the array given to execute; an index beyond that array
            // throws ArrayIndexOutOfBoundsException at run time.
            case "load": {
                final int index = instruction.getInt("index");
                return new InstructionInterpreter() {
                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        context.pushVarAndStep(index);
                    }
                };
            }
            // Pushes a Class object. Lookup by the numeric hash through CodeController is tried
            // first, and the "classSpec" string is used only when that returns null.
            case "class": {
                final String value = instruction.getString("classSpec");
                final long classHash = Long.parseLong(instruction.getString("classHash"));
                return new InstructionInterpreter() {
                    // The volatile write that sets this flag comes after the type is stored, so a
                    // thread that reads the flag as true also sees the stored type.
                    private volatile boolean typeResolved;
                    private Class type;

                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        if (!typeResolved) {
                            synchronized (this) {
                                type = CodeController.getClass(classHash);
                                if (type == null)
                                    type = ReflectionUtil.getType(value);
                                typeResolved = true;
                            }
                        }
                        // The resolved flag stays set even when both lookups returned null, so
                        // every later run reaches this throw.
                        if (type == null)
                            throw new RuntimeException("Type not found");
                        context.pushAndStep(type);
                    }
                };
            }
            // Pushes 1 or 0 rather than a Boolean, for ifeq or ifne; a popped null gives 0 because
            // isInstance(null) is false.
            case "instanceof": {
                final String classSpec = instruction.getString("classSpec");
                final long classHash = Long.parseLong(instruction.getString("classHash"));
                return new InstructionInterpreter() {
                    private volatile boolean typeResolved;
                    private Class type;

                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        if (!typeResolved) {
                            synchronized (this) {
                                type = CodeController.getClass(classHash);
                                if (type == null)
                                    type = ReflectionUtil.getType(classSpec);
                                typeResolved = true;
                            }
                        }
                        if (type == null)
                            throw new RuntimeException("Type not found");
                        context.pushAndStep(type.isInstance(context.pop()) ? 1 : 0);
                    }
                };
            }
            // Reads a field via reflection. A static field consumes nothing from the stack; an
            // instance field pops its owning object.
            case "get": {
                final String fieldSpec = instruction.getString("memberSpec");
                final long classHash = Long.parseLong(instruction.getString("classHash"));
                final long fieldHash = Long.parseLong(instruction.getString("memberHash"));
                return new InstructionInterpreter() {
                    private volatile boolean fieldResolved;
                    private Field field;
                    private boolean fieldIsStatic;

                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        if (!fieldResolved) {
                            synchronized (this) {
                                field = CodeController.getField(classHash, fieldHash);
                                if (field == null)
                                    field = ReflectionUtil.getField(fieldSpec);
                                // The static flag is cached so that run time knows whether an
                                // owner object must be popped.
                                fieldIsStatic = (field.getModifiers() & Modifier.STATIC) != 0;
                                // Allows reading fields that are not public.
                                field.setAccessible(true);
                                fieldResolved = true;
                            }
                        }
                        if (field == null)
                            throw new RuntimeException("Field not found");
                        // Field.get boxes primitive field values, so an int field arrives as an
                        // Integer.
                        context.pushAndStep(field.get(fieldIsStatic ? null : context.pop()));
                    }
                };
            }
            // Expects the receiver below the arguments for an instance method, with the last
            // argument on top; a static method has no receiver entry.
            case "invoke": {
                final String methodSpec = instruction.getString("memberSpec");
                final long classHash = Long.parseLong(instruction.getString("classHash"));
                final long methodHash = Long.parseLong(instruction.getString("memberHash"));
                return new InstructionInterpreter() {
                    private volatile boolean methodResolved;
                    private Method method;
                    private boolean methodIsStatic;
                    private Class<?>[] methodParameterTypes;

                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        // Resolved once per instruction: lookup by hash is tried, then by spec
                        // string, and the flag is set last, so other threads never see a half
                        // resolved method. A failed lookup throws again on later runs.
                        if (!methodResolved) {
                            synchronized (this) {
                                method = CodeController.getMethod(classHash, methodHash);
                                if (method == null)
                                    method = ReflectionUtil.getMethod(methodSpec);
                                method.setAccessible(true);
                                methodIsStatic = (method.getModifiers() & Modifier.STATIC) != 0;
                                methodParameterTypes = method.getParameterTypes();
                                methodResolved = true;
                            }
                        }
                        if (method == null)
                            throw new RuntimeException("Method not found");
                        // Arguments are popped before the receiver because the receiver lies
                        // beneath them.
                        Object[] args = context.popArguments(methodParameterTypes);
                        // A void method returns null from Method.invoke, so null is pushed; an
                        // exception thrown by the method arrives wrapped in
                        // InvocationTargetException.
                        context.pushAndStep(method.invoke(methodIsStatic ? null : context.pop(), args));
                    }
                };
            }
            // Builds an object with a constructor found by hash first and by "memberSpec" as a
            // fallback; the stack must hold two entries below the constructor arguments.
            case "init": {
                final String methodSpec = instruction.getString("memberSpec");
                final long classHash = Long.parseLong(instruction.getString("classHash"));
                final long methodHash = Long.parseLong(instruction.getString("memberHash"));
                return new InstructionInterpreter() {
                    private volatile boolean constructorResolved;
                    private Constructor constructor;
                    private Class<?>[] constructorParameterTypes;

                    @Override
                    public void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
                        if (!constructorResolved) {
                            synchronized (this) {
                                constructor = CodeController.getConstructor(classHash, methodHash);
                                if (constructor == null)
                                    constructor = ReflectionUtil.getConstructor(methodSpec);
                                // Allows constructors that are not public.
                                constructor.setAccessible(true);
                                constructorParameterTypes = constructor.getParameterTypes();
                                constructorResolved = true;
                            }
                        }
                        if (constructor == null)
                            throw new RuntimeException("Constructor not found");
                        // Integer arguments are narrowed to the constructor's boolean, byte, short
                        // or char parameters here.
                        Object[] args = context.popArguments(constructorParameterTypes);
                        // drop the two entries below the arguments
                        context.pop();
                        context.pop();
                        // The new instance takes the place of the arguments and the two dropped
                        // entries, so the stack shrinks by the argument count plus one.
                        context.pushAndStep(constructor.newInstance(args));
                    }
                };
            }
            // An unrecognised opcode aborts the whole build, since the constructor does not catch
            // this exception.
            default:
                throw new RuntimeException("Unknown opCode " + instruction.getString("opCode"));
        }
    }

    /**
     * Shared shape for all conditional and unconditional jumps: the subclass tests and pops its
     * operands, then this class either moves the pointer to the target slot or steps to the next
     * one.
     */
    private abstract static class JumpInstructionInterpreter implements InstructionInterpreter {

        /**
         * Absolute index into the instruction list, not an offset from the current slot.
         */
        private final int pos;

        public JumpInstructionInterpreter(org.json.JSONObject instruction) throws JSONException {
            this.pos = instruction.getInt("line");
        }

        @Override
        public final void execute(ProbesFileExpressionInterpreterContext context) throws Exception {
            if (executeCondition(context))
                context.jump(pos);
            else
                context.step();
        }

        /**
         * Must pop the operands it tests; goto pops nothing.
         */
        protected abstract boolean executeCondition(ProbesFileExpressionInterpreterContext context);
    }

    /**
     * Per-run machine state: a value stack, a program counter and the input values. A new one is
     * made for every execute call, so runs do not share stack contents.
     */
    private static class ProbesFileExpressionInterpreterContext {

        /**
         * Set only by ret and checked after every instruction to end the run.
         */
        private boolean returned;
        private Object returnedObject;
        /**
         * Index of the next slot in the list, starting at 0 and changed only by step, jump and the
         * push helpers.
         */
        private int pointer = 0;
        /**
         * Holds every value boxed, so each operation relies on the box type the producing
         * instruction pushed.
         */
        private Stack<Object> stack = new Stack<Object>();
        /**
         * Input values that load reads by index.
         */
        private Object[] context;

        public ProbesFileExpressionInterpreterContext(Object[] context) {
            this.context = context;
        }

        /**
         * Runs at most 1000 dispatches, null slots included; for example a goto that targets its
         * own slot uses up the budget and ends in the "Infinite loop" error. A pointer that runs
         * past the last slot makes List.get throw IndexOutOfBoundsException.
         */
        public Object execute(List<InstructionInterpreter> interpreters) throws Exception {
            for (int i = 0; i < 1000; ++i) {
                InstructionInterpreter interpreter = interpreters.get(pointer);
                // Null slots come from non-object JSON entries; they only advance the pointer.
                if (interpreter != null) {
                    interpreter.execute(this);
                    if (returned)
                        return returnedObject;
                } else {
                    pointer++;
                }
            }
            throw new RuntimeException("Infinite loop");
        }

        /**
         * Pops rather than peeks; a stack that is already empty throws EmptyStackException.
         */
        protected void ret() {
            returned = true;
            returnedObject = stack.pop();
        }

        protected void step() {
            pointer++;
        }

        protected void jump(int pos) {
            pointer = pos;
        }

        protected Object pop() {
            return stack.pop();
        }

        /**
         * Used by every instruction that yields a value, so pushing and advancing always happen
         * together.
         */
        protected void pushAndStep(Object obj) {
            stack.push(obj);
            pointer++;
        }

        /**
         * The input value is pushed as is, with no conversion or copy.
         */
        protected void pushVarAndStep(int index) {
            stack.push(context[index]);
            pointer++;
        }

        /**
         * Pops from the last parameter down to the first, because the last argument is on top. For
         * example, with parameters (int, boolean) and the stack [..., 5, 1], args[1] becomes
         * Boolean true from the 1 and args[0] stays Integer 5.
         */
        protected Object[] popArguments(Class<?>[] params) {
            Object[] args = new Object[params.length];
            for (int i = params.length - 1; i >= 0; --i) {
                args[i] = stack.pop();
                // Reflection will not narrow a boxed Integer to a boolean, byte, short or char
                // parameter, so such values are converted here first; only 1 becomes true, and any
                // other int becomes false.
                if (args[i] instanceof Integer) {
                    Class paramType = params[i];
                    if (paramType == Boolean.TYPE)
                        args[i] = new Boolean(((Integer) args[i]) == 1);
                    else if (paramType == Byte.TYPE)
                        args[i] = new Byte(((Integer) args[i]).byteValue());
                    else if (paramType == Short.TYPE)
                        args[i] = new Short(((Integer) args[i]).shortValue());
                    else if (paramType == Character.TYPE)
                        args[i] = new Character((char) ((Integer) args[i]).intValue());
                }
            }
            return args;
        }

        /**
         * Pops one value and converts it through toInt.
         */
        protected int popInt() {
            return toInt(pop());
        }

        /**
         * Reads the second entry from the top without removing it; it must be called before the
         * matching popB, which removes it.
         */
        protected Object popA() {
            return stack.get(stack.size() - 2);
        }

        /**
         * Pops the top entry (right operand) and then the left operand that popA already read,
         * leaving the stack two entries shorter.
         */
        protected Object popB() {
            Object res = stack.pop();
            stack.pop(); //pops A
            return res;
        }

        /**
         * Int form of popA: reads without popping.
         */
        protected int popIntA() {
            return toInt(stack.get(stack.size() - 2));
        }

        /**
         * Int form of popB: removes both operands and returns the right one.
         */
        protected int popIntB() {
            int res = toInt(stack.pop());
            stack.pop(); //pops A
            return res;
        }

        /**
         * Booleans map to 1/0 and Byte, Short and Character widen to int; any other value is cast
         * to Integer, so a Long or Float here throws ClassCastException.
         */
        private int toInt(Object obj) {
            if (obj instanceof Boolean)
                return ((Boolean) obj) ? 1 : 0;
            else if (obj instanceof Byte)
                return (byte) obj;
            else if (obj instanceof Short)
                return (short) obj;
            else if (obj instanceof Character)
                return (char) obj;
            else
                return (int) obj;
        }

        /**
         * Float form of popA; the entry must be a boxed Float.
         */
        protected float popFloatA() {
            return toFloat(stack.get(stack.size() - 2));
        }

        /**
         * Removes both float operands and returns the right one.
         */
        protected float popFloatB() {
            float res = toFloat(stack.pop());
            stack.pop(); //pops A
            return res;
        }

        /**
         * A cast from Object to float only accepts a Float box; a Double or Integer throws
         * ClassCastException.
         */
        private float toFloat(Object obj) {
            return (float) obj;
        }

        /**
         * Long form of popA, reading without popping.
         */
        protected long popLongA() {
            return toLong(stack.get(stack.size() - 2));
        }

        /**
         * Removes both long operands and returns the right one.
         */
        protected long popLongB() {
            long res = toLong(stack.pop());
            stack.pop(); //pops A
            return res;
        }

        /**
         * Only a Long box converts; an Integer throws ClassCastException.
         */
        private long toLong(Object obj) {
            return (long) obj;
        }

        /**
         * Double form of popA, reading without popping.
         */
        protected double popDoubleA() {
            return toDouble(stack.get(stack.size() - 2));
        }

        /**
         * Removes both double operands and returns the right one.
         */
        protected double popDoubleB() {
            double res = toDouble(stack.pop());
            stack.pop(); //pops A
            return res;
        }

        /**
         * Only a Double box converts; a Float throws ClassCastException.
         */
        private double toDouble(Object obj) {
            return (double) obj;
        }

        /**
         * Returns the top value without removing it; an empty stack throws EmptyStackException.
         */
        protected Object peek() {
            return stack.peek();
        }

        /**
         * Pops one Float for the unary float operations and conversions.
         */
        protected float popFloat() {
            return toFloat(pop());
        }

        /**
         * Pops one Double for the unary double operations and conversions.
         */
        protected double popDouble() {
            return toDouble(pop());
        }

        /**
         * Pops one Long for the unary long operations and conversions.
         */
        protected long popLong() {
            return toLong(pop());
        }
    }

    /**
     * Each implementation must move the pointer (step, jump or a push helper) or call ret; one
     * that does neither runs again on the same slot until the 1000-dispatch budget is used up.
     */
    private interface InstructionInterpreter {
        public void execute(ProbesFileExpressionInterpreterContext context) throws Exception;
    }
}
