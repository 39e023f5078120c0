/*
 * Represents one node of an expression tree: an operator code plus up to three child expressions.
 * The node can evaluate itself to a NumValue, write results back into variables, and print itself
 * as source text. A builder sets the operator with setArgOp and adds operands in order with
 * setArgExpr. The assignsValue flag is set when the operator assigns or when any added operand
 * assigns, so it propagates upward from the leaves. addEntries uses that flag to decide whether
 * evaluation must run at once, either changing a setting held in Flags or writing to a variable
 * entry. getNumValue evaluates every child first and then combines the results by operator and
 * numeric kind, while appendExprInfo walks the same tree to rebuild infix text.
 */
package com.briremex.ge;

class UnitExpr extends Unit {
  /**
   * Holds one of the op_ codes below; op_None passes through the first operand's value and text
   * unchanged.
   */
  protected int op = op_None;

  /**
   * Operand slots, filled in order by setArgExpr: unary operators use slot 0 and binary operators
   * use slots 0 and 1. op_Conditional uses all three slots as condition, true branch and false
   * branch. For the assigning operators, slot 0 is the target.
   */
  protected UnitExpr[] argExpr = { null, null, null };
  /**
   * Number of filled slots; setArgExpr uses it as the next free index, and it bounds the deep copy
   * in clone.
   */
  protected int numArgExpr = 0;
  /**
   * Set by setArgOp or setArgExpr and never cleared by either, so an assigning operand keeps its
   * parent flagged whatever operator is set later.
   */
  protected boolean assignsValue = false;

  /**
   * Operator codes. The L and R forms of increment and decrement are the prefix and postfix forms;
   * they differ in the value getNumValue returns.
   */
  public static final int op_None = 0;
  public static final int op_Paren = 1;
  public static final int op_Not = 2;
  public static final int op_Complement = 3;
  public static final int op_Plus = 4;
  public static final int op_PlusPlusL = 5;
  public static final int op_PlusPlusR = 6;
  public static final int op_Minus = 7;
  public static final int op_MinusMinusL = 8;
  public static final int op_MinusMinusR = 9;
  public static final int op_Address = 10;
  public static final int op_DeReference = 11;
  public static final int op_Multiply = 12;
  public static final int op_Divide = 13;
  public static final int op_Modulo = 14;
  public static final int op_Add = 15;
  public static final int op_Subtract = 16;
  public static final int op_ShiftLeft = 17;
  public static final int op_ShiftRight = 18;
  public static final int op_Greater = 19;
  public static final int op_GreaterEqual = 20;
  public static final int op_Less = 21;
  public static final int op_LessEqual = 22;
  public static final int op_Equal = 23;
  public static final int op_NotEqual = 24;
  public static final int op_BitAnd = 25;
  public static final int op_BitXOR = 26;
  public static final int op_BitOr = 27;
  public static final int op_LogicalAnd = 28;
  public static final int op_LogicalOr = 29;
  public static final int op_Conditional = 30;
  public static final int op_Assign = 31;
  public static final int op_AssignAdd = 32;
  public static final int op_AssignSub = 33;
  public static final int op_AssignMul = 34;
  public static final int op_AssignDiv = 35;
  public static final int op_AssignMod = 36;
  public static final int op_AssignAnd = 37;
  public static final int op_AssignOr = 38;
  public static final int op_AssignXOR = 39;
  public static final int op_AssignShLeft = 40;
  public static final int op_AssignShRight = 41;
  public static final int op_Comma = 42;

  public UnitExpr() {
  }

  public boolean isSelectable() {
    return false; // expression units cannot be selected
  }

  /**
   * Takes over another node's operator, count, flag and operand references. Only the child
   * references are copied, not the children themselves, so both nodes share the same subtrees;
   * this node's own slot array is kept.
   */
  public void extractArgs(UnitExpr newExpr) {
    argExpr[0] = newExpr.argExpr[0];
    argExpr[1] = newExpr.argExpr[1];
    argExpr[2] = newExpr.argExpr[2];
    numArgExpr = newExpr.numArgExpr;
    op = newExpr.op;
    assignsValue = newExpr.assignsValue;
  }

  /**
   * Any increment, decrement or assignment operator marks the node as assigning. Other codes leave
   * assignsValue as it was, so a flag already raised by an operand survives.
   */
  public void setArgOp(int newOp) {
    op = newOp;
    switch(op) {
      case UnitExpr.op_PlusPlusL:
      case UnitExpr.op_PlusPlusR:
      case UnitExpr.op_MinusMinusL:
      case UnitExpr.op_MinusMinusR:
      case UnitExpr.op_Assign:
      case UnitExpr.op_AssignAdd:
      case UnitExpr.op_AssignSub:
      case UnitExpr.op_AssignMul:
      case UnitExpr.op_AssignDiv:
      case UnitExpr.op_AssignMod:
      case UnitExpr.op_AssignAnd:
      case UnitExpr.op_AssignOr:
      case UnitExpr.op_AssignXOR:
      case UnitExpr.op_AssignShLeft:
      case UnitExpr.op_AssignShRight:
        assignsValue = true;
        break;
      default:
        break;
    }
  }

  /**
   * Nodes that assign must be evaluated when closed, so both getters report the same flag.
   */
  public boolean getEvaluateWhenClosed() {return assignsValue;}
  public boolean getAssignsValue() {return assignsValue;}

  /**
   * Stores arg in the next free slot and returns true. It returns false and stores nothing when
   * arg is null or all three slots are taken. An assigning operand flags this node too; for
   * example, in (a = 1) + 2 the '+' node becomes assigning.
   */
  public boolean setArgExpr(UnitExpr arg) {
    boolean success = arg != null && numArgExpr < 3;
    if (success) {
      argExpr[numArgExpr++] = arg;
      if (arg.getAssignsValue())
        assignsValue = true;
    }
    return success;
  }

  public String getAbbrev() {
    return "Expr";
  }

  /**
   * When the node assigns and its first operand is a UnitSpecial, the special number picks the
   * setting in Flags to change, and the new value comes from evaluating this node with assign set.
   * If that value is null or the setter returns false, an error entry is built and returned in
   * place of the normal entry. In every other case the base class builds the entry.
   */
  public Entry addEntries(Entry parent, Entry insertAfter, int depth, Data data, long offset,
                  int width, Flags flags, long row,
                  int unitTriangleStatus, long srcOffset, int tagDepth) throws CancelException {
    Entry entry = null;
    // Only slot 0 is checked, because it holds the assignment target.
    UnitSpecial arg0Special = (argExpr[0] instanceof UnitSpecial) ? (UnitSpecial)argExpr[0] : null;
    if (assignsValue && arg0Special != null) {
      // Assignments to special variables change endianness, literal settings or globals
      Entry reference = (insertAfter != null) ? insertAfter.finalChild() : ((parent != null) ? parent.finalChild() : null);
      if (arg0Special.getSpecialNum() == 22) { // endianness
        NumValue newParam = getNumValue(reference, data, offset, flags, true);
        int errTypeCode;
        boolean success = false;
        if (newParam == null) {
          success = false;
          errTypeCode = 7;
        } else if (newParam.toInteger() == 0) {
          success = flags.endian.setBig(false);
          errTypeCode = 2;
        } else {
          success = flags.endian.setBig(true);
          errTypeCode = 2;
        }
        if (!success)
          entry = UnitErrorComment.addErrorEntry(errTypeCode, parent, insertAfter, depth, offset, row, tagDepth);
      } else if (arg0Special.getSpecialNum() == 28) { // literal setting
        // The integer value goes to flags.literals.setValue; code 8 reports a missing value and
        // code 5 a rejected one.
        NumValue newParam = getNumValue(reference, data, offset, flags, true);
        int errTypeCode;
        boolean success = false;
        if (newParam == null) {
          success = false;
          errTypeCode = 8;
        } else {
          success = flags.literals.setValue(newParam.toInteger());
          errTypeCode = 5;
        }
        if (!success)
          entry = UnitErrorComment.addErrorEntry(errTypeCode, parent, insertAfter, depth, offset, row, tagDepth);
      } else if (arg0Special.getSpecialNum() >= 32 && arg0Special.getSpecialNum() <= 41) { // globals 0-9
        NumValue newParam = getNumValue(reference, data, offset, flags, true);
        int errTypeCode;
        boolean success = false;
        int globalNum = -1;
        // Maps special numbers 32 to 41 onto global indexes 0 to 9; for example, 35 becomes 3. The
        // enclosing range test guarantees one case matches, so globalNum never stays -1 here.
        switch(arg0Special.getSpecialNum()) {
          case 32: globalNum = 0; break;
          case 33: globalNum = 1; break;
          case 34: globalNum = 2; break;
          case 35: globalNum = 3; break;
          case 36: globalNum = 4; break;
          case 37: globalNum = 5; break;
          case 38: globalNum = 6; break;
          case 39: globalNum = 7; break;
          case 40: globalNum = 8; break;
          case 41: globalNum = 9; break;
        }
        // Code 9 reports a missing value and code 6 a value that setGlobal refused.
        if (newParam == null) {
          success = false;
          errTypeCode = 9;
        } else {
          success = flags.setGlobal(globalNum, newParam);
          errTypeCode = 6;
        }
        if (!success)
          entry = UnitErrorComment.addErrorEntry(errTypeCode, parent, insertAfter, depth, offset, row, tagDepth);
      }
    }
    // entry is still null when no special assignment applied or when one succeeded, so a
    // successful special assignment also gets a normal entry.
    if (entry == null) {
      entry = super.addEntries(parent, insertAfter, depth, data, offset, width, flags, row, unitTriangleStatus, srcOffset, tagDepth);
      if (assignsValue) {
        // Assignments add parameter children to the entry, so a non-unique entry is refused with
        // ProgramError before evaluation.
        if (!entry.isUnique())
          throw new ProgramError("non-unique entry assigns values");
        // The result is discarded; only the write-backs performed with assign set matter here.
        getNumValue(entry, data, offset, flags, true);
      }
    }
    return entry;
  }

  /**
   * Evaluates all three children first, left to right, with the same assign flag, so assignments
   * and increments inside operands take effect even when this node's operator does not assign. It
   * then combines the values and returns null when a needed operand is null or the kind has no
   * matching case, for example a double given to a shift.
   */
  public NumValue getNumValue(Entry entry, Data data, long offset, Flags flags, boolean assign) {
    NumValue value1 = (argExpr[0] != null) ? argExpr[0].getNumValue(entry, data, offset, flags, assign) : null;
    NumValue value2 = (argExpr[1] != null) ? argExpr[1].getNumValue(entry, data, offset, flags, assign) : null;
    NumValue value3 = (argExpr[2] != null) ? argExpr[2].getNumValue(entry, data, offset, flags, assign) : null;
    NumValue newValue = null;
    // kinds: 1 = integer, 2 = long, 3 = double, 4-9 = pointers
    int smallestKind = NumValue.smallestCommonKind(value1, value2);
    switch(op) {
      case op_None:
        newValue = value1;
        break;
      case op_Paren:
        newValue = value1;
        break;
      // Gives an integer 1 for a zero operand and 0 otherwise; for example, !5 gives 0 and !0.0
      // gives 1.
      case op_Not:
        if (value1 != null)
          switch(value1.kind) {
            case 2: newValue = (value1.i64 != 0) ? new NumValue(0) : new NumValue(1); break;
            case 1: newValue = (value1.i32 != 0) ? new NumValue(0) : new NumValue(1); break;
            case 3: newValue = (value1.f != 0) ? new NumValue(0) : new NumValue(1); break;
          }
        break;
      // Keeps the operand's signedness and base; a double operand yields null.
      case op_Complement:
        if (value1 != null)
          switch(value1.kind) {
            case 2: newValue = new NumValue(~value1.i64, value1.unsigned, value1.base); break;
            case 1: newValue = new NumValue(~value1.i32, value1.unsigned, value1.base); break;
          }
        break;
      case op_Plus:
        newValue = value1; // Do I need to convert to integer if required?
        break;
      // Works on a copy, so value1 is untouched. It returns the incremented value and writes it
      // back when assign is set.
      case op_PlusPlusL:
        if (value1 != null) {
          newValue = new NumValue(value1);
          newValue.add(1);
        }
        if (assign)
          assignValue(newValue, entry, flags);
        break;
      // Returns the old value and writes back only the incremented copy; for example, with x = 4,
      // x++ evaluates to 4 and x becomes 5.
      case op_PlusPlusR:
        newValue = value1;
        if (assign && value1 != null) {
          NumValue incremented = new NumValue(value1);
          incremented.add(1);
          assignValue(incremented, entry, flags);
        }
        break;
      // Integer negation keeps signedness and base, while a double result is built from the value
      // alone.
      case op_Minus:
        if (value1 != null)
          switch(value1.kind) {
            case 2: newValue = new NumValue(-value1.i64, value1.unsigned, value1.base); break;
            case 1: newValue = new NumValue(-value1.i32, value1.unsigned, value1.base); break;
            case 3: newValue = new NumValue(-value1.f); break;
          }
        break;
      // Like prefix increment: returns the decremented copy and writes it when assign is set.
      case op_MinusMinusL:
        if (value1 != null) {
          newValue = new NumValue(value1);
          newValue.add(-1);
        }
        if (assign)
          assignValue(newValue, entry, flags);
        break;
      case op_MinusMinusR:
        // Returns the old value; only the decremented copy is written back.
        newValue = value1;
        if (assign && value1 != null) {
          NumValue decremented = new NumValue(value1);
          decremented.add(-1);
          assignValue(decremented, entry, flags);
        }
      // Plain and compound operators share the arithmetic, and only the compound form writes the
      // result back. Integer results take unsigned and base from the second operand; for example,
      // int 7 * 3 gives 21 with the right operand's base.
      case op_Multiply:
      case op_AssignMul:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1: newValue = new NumValue(value1.toInteger() * value2.toInteger(), value2.unsigned, value2.base); break;
            case 2: newValue = new NumValue(value1.toLong() * value2.toLong(), value2.unsigned, value2.base); break;
            case 3: newValue = new NumValue(value1.toDouble() * value2.toDouble()); break;
          }
        }
        if (assign && op == op_AssignMul)
          assignValue(newValue, entry, flags);
        break;
      // Integer or long division by zero switches to double division rather than throwing, giving
      // Infinity or NaN. For example, 7 / 2 gives int 3, while 7 / 0 gives double Infinity.
      case op_Divide:
      case op_AssignDiv:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1:
              if (value2.toInteger() == 0)
                newValue = new NumValue(value1.toDouble() / value2.toDouble());
              else
                newValue = new NumValue(value1.toInteger() / value2.toInteger(), value2.unsigned, value2.base);
              break;
            case 2:
              if (value2.toLong() == 0)
                newValue = new NumValue(value1.toDouble() / value2.toDouble());
              else
                newValue = new NumValue(value1.toLong() / value2.toLong(), value2.unsigned, value2.base);
              break;
            case 3: newValue = new NumValue(value1.toDouble() / value2.toDouble()); break;
          }
        }
        if (assign && op == op_AssignDiv)
          assignValue(newValue, entry, flags);
        break;
      // Same zero guard as division; for example, 7 % 0 gives double NaN, and 7 % 3 gives int 1.
      case op_Modulo:
      case op_AssignMod:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1:
              if (value2.toInteger() == 0)
                newValue = new NumValue(value1.toDouble() % value2.toDouble());
              else
                newValue = new NumValue(value1.toInteger() % value2.toInteger(), value2.unsigned, value2.base);
              break;
            case 2:
              if (value2.toLong() == 0)
                newValue = new NumValue(value1.toDouble() % value2.toDouble());
              else
                newValue = new NumValue(value1.toLong() % value2.toLong(), value2.unsigned, value2.base);
              break;
            case 3: newValue = new NumValue(value1.toDouble() % value2.toDouble()); break;
          }
        }
        if (assign && op == op_AssignMod)
          assignValue(newValue, entry, flags);
        break;
      // int and long sums wrap on overflow as Java arithmetic does; for example, 2147483647 + 1 in
      // the int case gives -2147483648.
      case op_Add:
      case op_AssignAdd:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1: newValue = new NumValue(value1.toInteger() + value2.toInteger(), value2.unsigned, value2.base); break;
            case 2: newValue = new NumValue(value1.toLong() + value2.toLong(), value2.unsigned, value2.base); break;
            case 3: newValue = new NumValue(value1.toDouble() + value2.toDouble()); break;
          }
        }
        if (assign && op == op_AssignAdd)
          assignValue(newValue, entry, flags);
        break;
      case op_Subtract:
      case op_AssignSub:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1: newValue = new NumValue(value1.toInteger() - value2.toInteger(), value2.unsigned, value2.base); break;
            case 2: newValue = new NumValue(value1.toLong() - value2.toLong(), value2.unsigned, value2.base); break;
            case 3: newValue = new NumValue(value1.toDouble() - value2.toDouble()); break;
          }
        }
        if (assign && op == op_AssignSub)
          assignValue(newValue, entry, flags);
        break;
      // Java uses only the low 5 bits of an int shift count, and the low 6 bits for long, so 1 <<
      // 33 in the int case gives 2. The long case narrows the count to int first.
      case op_ShiftLeft:
      case op_AssignShLeft:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1: newValue = new NumValue(value1.toInteger() << value2.toInteger(), value2.unsigned, value2.base); break;
            case 2: newValue = new NumValue(value1.toLong() << (int)value2.toLong(), value2.unsigned, value2.base); break;
          }
        }
        if (assign && op == op_AssignShLeft)
          assignValue(newValue, entry, flags);
        break;
      // >> is Java's sign-propagating shift, so -8 >> 1 gives -4 whatever the unsigned flag says.
      case op_ShiftRight:
      case op_AssignShRight:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1: newValue = new NumValue(value1.toInteger() >> value2.toInteger(), value2.unsigned, value2.base); break;
            case 2: newValue = new NumValue(value1.toLong() >> (int)value2.toLong(), value2.unsigned, value2.base); break;
          }
        }
        if (assign && op == op_AssignShRight)
          assignValue(newValue, entry, flags);
        break;
      // Comparisons yield integer 1 or 0. For pointer kinds, greater-than is true only when the
      // first value is neither lessThan nor equal to the second.
      case op_Greater:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1: newValue = new NumValue((value1.toInteger() > value2.toInteger()) ? 1 : 0); break;
            case 2: newValue = new NumValue((value1.toLong() > value2.toLong()) ? 1 : 0); break;
            case 3: newValue = new NumValue((value1.toDouble() > value2.toDouble()) ? 1 : 0); break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: newValue = new NumValue((!value1.lessThan(value2) && !value1.equals(value2)) ? 1 : 0); break;
          }
        }
        break;
      // For pointer kinds this is simply not lessThan.
      case op_GreaterEqual:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1: newValue = new NumValue((value1.toInteger() >= value2.toInteger()) ? 1 : 0); break;
            case 2: newValue = new NumValue((value1.toLong() >= value2.toLong()) ? 1 : 0); break;
            case 3: newValue = new NumValue((value1.toDouble() >= value2.toDouble()) ? 1 : 0); break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: newValue = new NumValue(!value1.lessThan(value2) ? 1 : 0); break;
          }
        }
        break;
      case op_Less:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1: newValue = new NumValue((value1.toInteger() < value2.toInteger()) ? 1 : 0); break;
            case 2: newValue = new NumValue((value1.toLong() < value2.toLong()) ? 1 : 0); break;
            case 3: newValue = new NumValue((value1.toDouble() < value2.toDouble()) ? 1 : 0); break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: newValue = new NumValue((value1.lessThan(value2)) ? 1 : 0); break;
          }
        }
        break;
      // For pointer kinds this is lessThan or equals.
      case op_LessEqual:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1: newValue = new NumValue((value1.toInteger() <= value2.toInteger()) ? 1 : 0); break;
            case 2: newValue = new NumValue((value1.toLong() <= value2.toLong()) ? 1 : 0); break;
            case 3: newValue = new NumValue((value1.toDouble() <= value2.toDouble()) ? 1 : 0); break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: newValue = new NumValue((value1.lessThan(value2) || value1.equals(value2)) ? 1 : 0); break;
          }
        }
        break;
      // Pointer kinds compare with NumValue.equals; the numeric kinds compare after conversion to
      // the common kind.
      case op_Equal:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1: newValue = new NumValue((value1.toInteger() == value2.toInteger()) ? 1 : 0); break;
            case 2: newValue = new NumValue((value1.toLong() == value2.toLong()) ? 1 : 0); break;
            case 3: newValue = new NumValue((value1.toDouble() == value2.toDouble()) ? 1 : 0); break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: newValue = new NumValue(value1.equals(value2) ? 1 : 0); break;
          }
        }
        break;
      case op_NotEqual:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1: newValue = new NumValue((value1.toInteger() != value2.toInteger()) ? 1 : 0); break;
            case 2: newValue = new NumValue((value1.toLong() != value2.toLong()) ? 1 : 0); break;
            case 3: newValue = new NumValue((value1.toDouble() != value2.toDouble()) ? 1 : 0); break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: newValue = new NumValue(value1.equals(value2) ? 0 : 1); break;
          }
        }
        break;
      // Bitwise operators cover int and long only; doubles and pointers yield null.
      case op_BitAnd:
      case op_AssignAnd:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1: newValue = new NumValue(value1.toInteger() & value2.toInteger(), value2.unsigned, value2.base); break;
            case 2: newValue = new NumValue(value1.toLong() & value2.toLong(), value2.unsigned, value2.base); break;
          }
        }
        if (assign && op == op_AssignAnd)
          assignValue(newValue, entry, flags);
        break;
      case op_BitXOR:
      case op_AssignXOR:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1: newValue = new NumValue(value1.toInteger() ^ value2.toInteger(), value2.unsigned, value2.base); break;
            case 2: newValue = new NumValue(value1.toLong() ^ value2.toLong(), value2.unsigned, value2.base); break;
          }
        }
        if (assign && op == op_AssignXOR)
          assignValue(newValue, entry, flags);
        break;
      case op_BitOr:
      case op_AssignOr:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1: newValue = new NumValue(value1.toInteger() | value2.toInteger(), value2.unsigned, value2.base); break;
            case 2: newValue = new NumValue(value1.toLong() | value2.toLong(), value2.unsigned, value2.base); break;
          }
        }
        if (assign && op == op_AssignOr)
          assignValue(newValue, entry, flags);
        break;
      // Both operands were already evaluated at the top, so any side effects of the right operand
      // have happened whatever the left one is. Only int and long are handled; for example, 3 && 0
      // gives 0.
      case op_LogicalAnd:
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1: newValue = new NumValue(((value1.toInteger() != 0) && (value2.toInteger() != 0)) ? 1 : 0); break;
            case 2: newValue = new NumValue(((value1.toLong() != 0) && (value2.toLong() != 0)) ? 1 : 0); break;
          }
        }
        break;
      case op_LogicalOr:
        // For int and long operands, the result is 0 only when both are zero; for example, 0 || 2
        // gives 1.
        if (value1 != null && value2 != null) {
          switch(smallestKind) {
            case 1: newValue = new NumValue(((value1.toInteger() == 0) && (value2.toInteger() == 0)) ? 0 : 1); break;
            case 2: newValue = new NumValue(((value1.toLong() == 0) && (value2.toLong() == 0)) ? 0 : 1); break;
          }
        }
        break;
      // Picks the already evaluated second or third value by the condition, so both branches' side
      // effects have run. Only int and long conditions give a result.
      case op_Conditional:
        if (value1 != null)
          switch(value1.kind) {
            case 1: newValue = (value1.toInteger() != 0) ? value2 : value3; break;
            case 2: newValue = (value1.toLong() != 0) ? value2 : value3; break;
        }
        break;
      // The right-hand value is both the result and, when assign is set, the value written to the
      // target.
      case op_Assign:
        newValue = value2;
        if (assign)
          assignValue(value2, entry, flags);
        break;
      case op_Comma:
        newValue = value1; // do nothing, just return value of first expression
        break;
    }
    return newValue;
  }

  /**
   * Acts only when slot 0 is a UnitVar. It adds a new EntryParam under entry, one level deeper at
   * the same offset and row, and sets its parameter to newValue. entry must not be null here,
   * since its fields are read directly.
   */
  public void assignValue(NumValue newValue, Entry entry, Flags flags) {
    if (argExpr[0] instanceof UnitVar) {
      UnitVar unit = (UnitVar)argExpr[0];
      EntryParam newParam = new EntryParam(entry, entry.lastChild, entry.depth + 1, unit, entry.offset, entry.row, 0L, 0L, 0L, 0, 0);
      newParam.setParam(newValue);
      boolean clearReadTerm = !unit.getLocal() && newParam != null && newParam == Entry.getRoot(newParam).finalChild();
      // With hashing on, the variable's record in flags is cleared so that later lookups see the
      // newly added parameter.
      if (UnitVar.USE_HASH)
        flags.clearVarEntry(unit.getVariableUnit());
    }
  }

  /**
   * Deep copy: the slot array is cloned and then each of the first numArgExpr children, so
   * changing the copy's tree does not touch this one.
   */
  public Object clone() {
    UnitExpr newUnit = (UnitExpr)super.clone();
    newUnit.argExpr = argExpr.clone();
    for(int a = 0; a < numArgExpr; a++)
      newUnit.argExpr[a] = (UnitExpr)newUnit.argExpr[a].clone();
    return newUnit;
  }

  /**
   * Writes the operator, then operand 0; writes nothing when the operand is missing.
   */
  private void appendPrefix(StringBuffer b, String opString) {
    if (argExpr[0] != null) {
      b.append(opString);
      argExpr[0].appendExprInfo(b);
    }
  }

  /**
   * Writes operand 0, then the operator, as for postfix increment and decrement.
   */
  private void appendSuffix(StringBuffer b, String opString) {
    if (argExpr[0] != null) {
      argExpr[0].appendExprInfo(b);
      b.append(opString);
    }
  }

  /**
   * Puts single spaces around the operator, and writes nothing unless both operands exist.
   */
  private void appendBinary(StringBuffer b, String opString) {
    if (argExpr[0] != null && argExpr[1] != null) {
      argExpr[0].appendExprInfo(b);
      b.append(" ");
      b.append(opString);
      b.append(" ");
      argExpr[1].appendExprInfo(b);
    }
  }

  /**
   * Writes indentation for depth, then the expression text, then a semicolon and newline when
   * addSemicolon is set.
   */
  public void appendStructureInfo(StringBuffer b, RangeReferenceList unitMap, int depth, String precedingTag, boolean addSemicolon) {
    appendIndent(b, depth);
    appendExprInfo(b);
    if (addSemicolon)
      b.append(";\n");
  }

  /**
   * Rebuilds the text recursively. Parentheses come only from op_Paren nodes, so precedence is
   * carried by the tree shape; for example, Paren(Add(a, b)) prints as "(a + b)".
   */
  public void appendExprInfo(StringBuffer b) {
    switch(op) {
      case op_None:
        if (argExpr[0] != null)
          argExpr[0].appendExprInfo(b);
        break;
      case op_Paren:
        if (argExpr[0] != null) {
          b.append("(");
          argExpr[0].appendExprInfo(b);
          b.append(")");
        }
        break;
      case op_Not:
        appendPrefix(b, "!");
        break;
      case op_Complement: appendPrefix(b, "~"); break;
      case op_Plus: appendPrefix(b, "+"); break;
      case op_PlusPlusL: appendPrefix(b, "++"); break;
      case op_PlusPlusR: appendSuffix(b, "++"); break;
      case op_Minus: appendPrefix(b, "-"); break;
      case op_MinusMinusL: appendPrefix(b, "--"); break;
      case op_MinusMinusR: appendSuffix(b, "--"); break;
      case op_Multiply: appendBinary(b, "*"); break;
      case op_Divide: appendBinary(b, "/"); break;
      case op_Modulo: appendBinary(b, "%"); break;
      case op_Add: appendBinary(b, "+"); break;
      case op_Subtract: appendBinary(b, "-"); break;
      case op_ShiftLeft: appendBinary(b, "<<"); break;
      case op_ShiftRight: appendBinary(b, ">>"); break;
      case op_Greater: appendBinary(b, ">"); break;
      case op_GreaterEqual: appendBinary(b, ">="); break;
      case op_Less: appendBinary(b, "<"); break;
      case op_LessEqual: appendBinary(b, "<="); break;
      case op_Equal: appendBinary(b, "=="); break;
      case op_NotEqual: appendBinary(b, "!="); break;
      case op_BitAnd: appendBinary(b, "&"); break;
      case op_BitXOR: appendBinary(b, "^"); break;
      case op_BitOr: appendBinary(b, "|"); break;
      case op_LogicalAnd: appendBinary(b, "&&"); break;
      case op_LogicalOr: appendBinary(b, "||"); break;
      case op_Conditional:
        // All three operands must exist, otherwise nothing is written.
        if (argExpr[0] != null && argExpr[1] != null && argExpr[2] != null) {
          argExpr[0].appendExprInfo(b);
          b.append(" ? ");
          argExpr[1].appendExprInfo(b);
          b.append(" : ");
          argExpr[2].appendExprInfo(b);
        }
        break;
      case op_Assign: appendBinary(b, "="); break;
      case op_AssignAdd: appendBinary(b, "+="); break;
      case op_AssignSub: appendBinary(b, "-="); break;
      case op_AssignMul: appendBinary(b, "*="); break;
      case op_AssignDiv: appendBinary(b, "/="); break;
      case op_AssignMod: appendBinary(b, "%="); break;
      case op_AssignAnd: appendBinary(b, "&="); break;
      case op_AssignOr: appendBinary(b, "|="); break;
      case op_AssignXOR: appendBinary(b, "^="); break;
      case op_AssignShLeft: appendBinary(b, "<<="); break;
      case op_AssignShRight: appendBinary(b, ">>="); break;
      case op_Comma:
        // Prints ", " between the two operands, with no space before the comma.
        if (argExpr[0] != null && argExpr[1] != null) {
          argExpr[0].appendExprInfo(b);
          b.append(", ");
          argExpr[1].appendExprInfo(b);
        }
        break;
    }
  }
}
