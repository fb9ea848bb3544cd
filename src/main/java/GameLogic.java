/*
 * Generates and runs several game screens, all sharing static state: number-puzzle rounds, a
 * column mover with crossings, a digit memory board, the final score sequence, stats and graph
 * pages, menus, name entry and birthday entry. For a puzzle round, setupLevel calls appendStep
 * repeatedly to grow a token list of numbers and negative codes, renders it as an infix string,
 * and passes that to toPostfix. toPostfix fills outputQueue, which evaluatePostfix then consumes,
 * so the two must run in that order. The update methods are called once per frame and advance a
 * gameMode state machine plus counters such as resultTimer. The matching draw methods read the
 * same fields to paint the current state.
 */
import java.util.Calendar;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Vector;

// Game Logic and Dialogs

public final class GameLogic extends GameState
{

	/**
	 * Consumes outputQueue from the front with a value stack: a number is pushed, and an operator
	 * pops its right and then its left operand and pushes the result. For the queue 3 4 2 * + this
	 * gives 4*2=8, then 3+8=11. The queue is empty afterwards, so toPostfix must refill it before
	 * another call. An empty queue makes the final pop throw EmptyStackException.
	 */
	public static int evaluatePostfix() {
		Stack stack = new Stack();
		
		while(!outputQueue.isEmpty()) {
			Token token = (Token) outputQueue.elementAt(0);
			outputQueue.removeElementAt(0);
			
			if(!token.isOperator) {
				stack.push(token);
			} else {
				// Pop order matters for - and /: the queue 8 2 - gives l=8 and r=2, so the result
				// is 6, not -6.
				int r = ((Token) stack.pop()).value;
				int l = ((Token) stack.pop()).value;
				Token result = new Token();
				// Intermediate results are flagged as operators, but only their value is read when
				// they are popped again.
				result.isOperator = true;
				
				switch(token.op) {
				case('+'):
					result.value = (l+r);
					break;
				case('-'):
					result.value = (l-r);
					break;
				case('*'):
					result.value = (l*r);
					break;
				case('/'):
					// Integer division truncates toward zero, so 7/2 gives 3, and r of 0 throws
					// ArithmeticException. appendStep builds division pairs as exact multiples.
					result.value = (l/r);
					break;
				}
				stack.push(result);
			}
		}
		
		// For a well-formed expression exactly one value is left on the stack.
		return ((Token) stack.pop()).value;
	}
	
	/**
	 * Shunting-yard conversion. It clears opStack and outputQueue first, so nothing from a
	 * previous expression leaks in. It fills outputQueue with tokens for evaluatePostfix and
	 * returns the same order as text with no separators: "2*(3+4)" gives the queue 2 3 4 + * and
	 * the string "234+*". + and - have precedence 1, * and / have 2.
	 */
	public static String toPostfix(String str) {
		opStack.removeAllElements();
		outputQueue.removeAllElements();
		
		char input[] = str.toCharArray();
		StringBuffer sb = new StringBuffer();
		
		for(int i=0; i<input.length; i++) {
			Token token = new Token();
			// Number tokens keep this default precedence, but it is only ever compared for
			// operators.
			token.precedence = 1;
			token.isOperator = false;
			
			switch(input[i]) {
			case('+'):
				token.precedence = 1;
				token.isOperator = true;
				token.op = '+';
				pushOperator(sb, token);
				break;
			case('-'):
				token.precedence = 1;
				token.isOperator = true;
				token.op = '-';
				pushOperator(sb, token);
				break;
			case('*'):
				token.precedence = 2;
				token.isOperator = true;
				token.op = '*';
				pushOperator(sb, token);
				break;
			case('/'):
				token.precedence = 2;
				token.isOperator = true;
				token.op = '/';
				pushOperator(sb, token);
				break;
			case('('):
				token.isOperator = true;
				token.op = '(';
				// An open bracket goes straight onto the stack without popping anything;
				// pushOperator never pops past it.
				opStack.push(token);
				break;
			// Moves operators to the output until the matching '(' is found and discarded. If the
			// stack runs out first, the brackets are unbalanced and a RuntimeException is thrown.
			case(')'):
				boolean cleared = false;
				while(!opStack.isEmpty()) {
					token = (Token) opStack.peek();
					if(token.isOperator && token.op != '(') {
						outputQueue.addElement(token);
						opStack.pop();
						sb.append(token.op);
					} else if(token.isOperator) {
						//Get out leftP token
						opStack.pop();
						cleared = true;
						break;
					}
				}
				if(!cleared) {
					throw new RuntimeException();
				}
				break;
			// Any other character must start a run of digits. A space or letter leaves j equal to
			// i and throws. A '-' is always read as an operator, so there are no negative
			// literals.
			default:
				//Digit
				int j = i;
				for(; j<input.length; j++) {
					if(input[j] < '0' || input[j] > '9') {
						break;
					}
				}
				if(j==i) throw new RuntimeException("wrong input.");
				token.isOperator = false;
				// The whole digit run is parsed as one value; a run too long for an int throws
				// NumberFormatException.
				token.value = (Integer.parseInt(new String(input, i, j-i)));
				
				sb.append(token.value);
				outputQueue.addElement(token);
				// Set to the last digit so that the loop's i++ resumes at the first character
				// after the number.
				i = j-1;
			}
		}
		
		// Operators left on the stack are emitted top first, so the higher-precedence ones pushed
		// last come out first: "1+2*3" ends with "*+".
		while(!opStack.isEmpty()) {
			Token token = (Token) opStack.pop();
			outputQueue.addElement(token);
			sb.append(token.op);
		}
		
		return sb.toString();
	}
	
	/**
	 * Before pushing, pops to the output every operator whose precedence is at least the incoming
	 * one, stopping at '(' or an empty stack. Using >= makes equal precedence left-associative:
	 * with '-' on the stack, an incoming '+' emits the '-' first, so 5-2+1 evaluates as (5-2)+1.
	 */
	private static void pushOperator(StringBuffer sb, Token token) {
		while(!opStack.isEmpty()) {
			Token top = (Token) opStack.peek();
			if(top.op != '('
					&& top.precedence >= token.precedence) {
				outputQueue.addElement(top);
				opStack.pop();
				sb.append(top.op);
			} else {
				break;
			}
		}
		opStack.push(token);
	}

	/**
	 * v holds decimal strings. Non-negative entries are numbers; -1 to -4 are operator codes, and
	 * -5 and -6 are the bracket codes this method inserts. One randomly chosen number is replaced
	 * by the triple a, -op, b, optionally wrapped in -5 ... -6. The list grows by three or five
	 * entries per call.
	 */
	private static void appendStep(Vector v, boolean last) {
		int i = 0;
		int l = v.size();
		i = MathUtil.randomRange(0,l-1);
		String str = (String) v.elementAt(i);
		int num = Integer.parseInt(str);
		// Move on to the next plain number
		while(num < 0) {
			i = (i+1) % l;
			str = (String) v.elementAt(i);
			num = Integer.parseInt(str);
		}
		int a = 0;
		int b = 0;
		
		// op is the operator code 1 to 4. Code 4 is only allowed on the last step; later rules
		// below can override this choice.
		int op = MathUtil.randomRange(1, last?4:3);
		
		//Beginner Types
		if(levelIndex <= 10) {
			// Later checks are applied in order and each overwrites op, so in compare rounds below
			// level 33 the increase/decrease rules win over these.
			op = MathUtil.randomRange(1, 2);
		}
		if(tokenMode && levelIndex<33) {
			op = MathUtil.randomRange(1, 2);
		}
		//Check for Increase
		if(compareOp == 1 && levelIndex<33) {
			// When compareOp is 1 only codes 1 and 3 are drawn; when it is -1 only codes 2 and 4.
			op = MathUtil.randomRange(0,100)<50 ? 1 : 3;
		}
		
		//Check for Decrease
		if(compareOp == -1 && levelIndex<33) {
			op = MathUtil.randomRange(0,100)<50 ? 2 : 4;
		}
		
		// Longer chains reuse the operator in front of the chosen number; after an open bracket
		// there is none, so one is drawn as at the start.
		if(stepCount >= 3 && levelIndex<40) {
			// A number is preceded either by an operator code or by the open bracket -5. Negating
			// the preceding entry, for example "-3", gives op 3.
			if(i > 0 && !"-5".equals(v.elementAt(i-1))) {
				str = (String) v.elementAt(i-1);
				op = -Integer.parseInt(str);
			} else {
				// Reached when the number is first in the list or sits right after "(".
				op = MathUtil.randomRange(0,100)<50 ? 1 : 2;
			}
		}
		
		if(op == 1) { //rnd + rnd
			// a and b are both independent of num, so only their range depends on the level.
			a = MathUtil.randomRange(1, maxValue);
			b = MathUtil.randomRange(1, maxValue);
		}
		
		if(op == 2) {
			b = MathUtil.randomRange(1, maxValue);
			// a starts at 0, so this makes a equal to the chosen number itself, with only b
			// random.
			a += num;
		}
		
		//rnd * rnd
		if(op == 3) {
			if(levelIndex < 33) {
				// Below level 33, factors stay within 1..8.
				b = MathUtil.randomRange(1, 8);
				a = MathUtil.randomRange(1, 8);
			} else {
				b = MathUtil.randomRange(1, maxValue);
				a = MathUtil.randomRange(1, maxValue);
			}
		}
		
		//rnd / rnd
		if(op == 4) {
			if(levelIndex < 33) {
				a = MathUtil.randomRange(1, 5);
				b = MathUtil.randomRange(1, 8);
				// a becomes a multiple of b: with b 6 and factor 3, a is 18, so 18/6 divides
				// exactly.
				a *= b;
			} else {
				b = MathUtil.randomRange(1, maxValue);
				// a is b*num, so a/b gives back the replaced number: num 7 with b 4 gives 28/4.
				a = b*num;
			}
		}
		
		// Brackets when a neighbouring operator binds tighter
		boolean bracketed = false;
		// operatorTable holds pairs: index 2k is the character and 2k+1 its precedence. If a
		// neighbouring operator binds tighter than the new one, the new pair is bracketed, e.g.
		// 5*(7-2) instead of 5*7-2.
		if(levelIndex < 66) {
			if(i > 0) {
				str = (String) v.elementAt(i-1);
				int neighbourOp = -Integer.parseInt(str);
				// (op<<1)+1 is 2*op+1, so code 3 reads operatorTable[7]. The pair is bracketed
				// when the new operator's table value is below its neighbour's.
				if(operatorTable[(op<<1)+1] < operatorTable[(neighbourOp<<1)+1]) {
					bracketed = true;
				}
			}
			
			// The right-hand neighbour is checked the same way. Only one of the two needs to bind
			// tighter for brackets to be added.
			if(i<v.size()-1) {
				str = (String) v.elementAt(i+1);
				int neighbourOp = -Integer.parseInt(str);
				if(operatorTable[(op<<1)+1] < operatorTable[(neighbourOp<<1)+1]) {
					bracketed = true;
				}
			}
		}
		
		// The chosen number is removed and its replacement is inserted at the same index, with i
		// advancing after each insert. Bracketing [12, -1, 5] at index 2 gives [12, -1, -5, a,
		// -op, b, -6].
		v.removeElementAt(i);
		// Add new Set
		if(bracketed) {
			v.insertElementAt("-5", i++);
		}
		v.insertElementAt(a+"", i++);
		v.insertElementAt("-"+op, i++);
		v.insertElementAt(b+"", i++);
		if(bracketed) {
			// i already points just past b, so the close bracket follows the new pair.
			v.insertElementAt("-6", i);
		}
	}

	/**
	 * The row of dataCache[21] holds [min maxValue, max maxValue, step count, bonus chance %,
	 * direction chance %].
	 */
	public static void setupLevel(int index) {
		// Row index of the level table selects ranges and chances; the row must hold at least five
		// entries.
		int[] params = ((int[][])dataCache[21])[index];
		maxValue = MathUtil.randomRange(params[0], params[1]);
		stepCount = (params[2]);
		
		// Uses <= on the roll, so a chance of 0 can still pass when the roll is 0. Compare rounds
		// can only happen in token mode.
		tokenMode = MathUtil.randomRange(0,100)<=params[3];
		boolean compareRound = tokenMode && MathUtil.randomRange(0,100)<=params[4];
		compareOp = 0;
		if(compareRound) {
			compareOp = MathUtil.randomRange(0,100)<50 ? -1 : 1;
		}
		
		int firstNumber = MathUtil.randomRange(1,100);
		// The first number's range depends on levelIndex, not on the index argument.
		if(levelIndex < 33) {
			firstNumber = MathUtil.randomRange(1,30);
		}

		tokens = new Vector();
		final Vector v = tokens;
		v.addElement(""+firstNumber);
		// Runs stepCount-1 steps, and only the final one passes last=true. For stepCount 3, x=0
		// gives false and x=1 gives true. Each step turns one number into two, so the list ends
		// with stepCount numbers and stepCount-1 operators.
		for(int x = 0; x<stepCount-1; x++) {
			appendStep(v, (stepCount-2)==x);
		}
		
		expression = "";
		for(int j=0; j<v.size(); j++) {
			String str = (String) v.elementAt(j);
			int number = Integer.parseInt(str);
			if(number < 0) {
				// -number<<1 parses as (-number)<<1, so code -3 reads operatorTable[6], the
				// character of operator 3.
				expression+=operatorTable[-number<<1];
			} else {
				expression+=number;
			}
		}
		// Only the side effect on outputQueue is needed here; the postfix string is ignored.
		toPostfix(expression);
		// The -7 marker and the result are appended after parsing, so they are never part of the
		// evaluated expression. drawSequence relies on them: -7 marks where the expression ends.
		v.addElement("-7"); //Insert Equal Sign
		expectedResult = evaluatePostfix();
		v.addElement(""+expectedResult);
		
		//Calcul Alternative value
		if(compareRound) {
			// The alternative result differs by up to 10% of |result| and by at least 1. For
			// result 45, difference is 0..4, and 0 becomes 1.
			int difference = MathUtil.randomRange(0, Math.abs(expectedResult*10/100));
			if(difference == 0) difference = 1;
			compareValue = compareOp==-1 ? expectedResult+difference : expectedResult-difference;
		}
		
		if(tokenMode) {
			// Token mode has one answer slot per number (stepCount); the other mode has one per
			// operator (stepCount-1).
			stackValues = new int[stepCount];
			stackSize = 0;
			
			playerCount = 4;
			tokenValues = new int[4];
			stackTokens = new int[4];
			int filled = 0;
			// Random filler values
			for(int j=0; j<4; j++) {
				// Negative random fillers stay in any slots not overwritten by the expression's
				// own numbers.
				tokenValues[j] = -MathUtil.randomRange(1, 100);
			}
			
			// Copies every positive number before the -7 marker, negated, into the four slots in
			// order. Zero entries are skipped, and more than four positive numbers would run past
			// the array.
			for(int idx=0; idx<tokens.size(); idx++) {
				String token = (String) tokens.elementAt(idx);
				int val = Integer.parseInt(token);
				if(val == -7) {
					break;
				} else if(val > 0) {
					tokenValues[filled++] = -val;
				}
			}
			
			// Four random pair swaps shuffle the slots; a draw with a equal to k leaves the order
			// unchanged.
			for(int j=0; j<4; j++) {
				int a = MathUtil.randomRange(0,3);
				int k = MathUtil.randomRange(0,3);
				if(a != k) {
					int tmp = tokenValues[a];
					tokenValues[a] = tokenValues[k];
					tokenValues[k] = tmp;
				}
			}
			
			slotCursor = 0;
			selectedIndex = GameScreens.middleIndex(playerCount);
		} else {
			stackValues = new int[stepCount-1];
			stackSize = 0;
			
			// Outside token mode the four choices are the fixed values 0..3, which drawSequence
			// uses as indexes into operatorTable.
			tokenValues = new int[]{
				0,1,2,3
			};
			playerCount = 4;
			slotCursor = 0;
			selectedIndex = GameScreens.middleIndex(playerCount);
		}
		
		menuTop = 275;
		spriteAlpha = 0;
		gameMode = 0;
		scrollOffset = 0;
	}

	/**
	 * Draws the puzzle row inside a 40-pixel band. buffer shifts it down 100 pixels and hides the
	 * selection boxes. It returns true when the full row is wider than 300 pixels; in that case
	 * only the part before the -7 marker is drawn.
	 */
	public static boolean drawSequence(boolean buffer) {
		boolean wrapSplit = false;
		
		sprites[40].alpha = spriteAlpha;
		int imageMode = buffer? 1 : 0;
		int boxY = 188 + (buffer? 100 : 0);
		fillRect(graphics, 0, boxY, 320, 40, 0xFFFEC6D6);
		drawRectOutline(graphics, -1, boxY-1, 322, 42, 0x7FF170B1);
		int c = 0;
			
		//Correct String Size
		int cutWidth = 0;
		int fullWidth = 0;
		for(int i=0; i<tokens.size(); i++) {
			String str = (String) tokens.elementAt(i);
			int val = Integer.parseInt(str);
			
			// cutWidth is the width of everything before the -7 marker, kept for the case where
			// the row must be cut.
			if(val == -7) {
				cutWidth = fullWidth;
			}
			
			// The last entry is the computed result, which can be negative. It is therefore always
			// measured as a number and never as a code.
			if(val < 0 && i!=tokens.size()-1) {
				//Special Sign
				if(val == -5 || val == -6) {
					fullWidth+=5;
				} else {
					fullWidth+=20;
				}
			} else {
				//Normal Value
				if(tokenMode) {
					fullWidth+=32;
				} else {
					fullWidth+=measureWidth(str, 20496);
				}
			}
			// Spacing
			fullWidth+=4;
		}
		// Drops the trailing spacing added after the final entry.
		fullWidth-=4;
		
		if(fullWidth > 300) {
			fullWidth = cutWidth;
			wrapSplit = true;
		}
		
		//Write step Sequence
		int normalX = 0;
		// The subtraction binds before >>, so this is (320-fullWidth)>>1: a row 200 wide starts at
		// x 60, plus scrollOffset.
		normalX = (320-fullWidth>>1) + scrollOffset;

		int index = 0;
		int buttonIndex = 0;
		int y = 200+(buffer? 100 : 0);
		for(int i=0; i<tokens.size(); i++) {
			String str = (String) tokens.elementAt(i);
			int val = Integer.parseInt(str);
			
			if(val == -7 && wrapSplit) {
				break;
			}
			
			if(val < 0 && i!=tokens.size()-1) {
				//Special Sign
				if(val != -5 && val != -6 && val != -7) {
					// Operator
					str = operatorTable[-val<<1]+"";
					// Outside token mode, each operator slot shows the player's pick from
					// stackValues. The slot whose index equals stackSize, the next one to fill,
					// gets the red outline.
					if(!tokenMode && !buffer) { 
						//Selectable Operator
						drawRectOutline(graphics, normalX, y-4, 20, 24, index == stackSize ? 0x7FFF0000 : 0x7FF191C2);
						int chosenOp = stackValues[index];
						str = operatorTable[chosenOp<<1]+"";
						if(chosenOp == 4) {
							str = "#"; //No Division Sign
						}
						drawText(str, normalX+10, y, 0x5010 | imageMode, c);
						index++;
						normalX+=20;
					} else {
						if(val == -4) str = "#";
						// Only Operator
						drawText(str, normalX+10, y, 0x5010 | imageMode, c);
						normalX+=20;
					}
				} else {
					// Brackets and the -7 marker are drawn left-aligned. In compare rounds the
					// marker is replaced by "<" or ">", matching how setupLevel set compareValue.
					str = operatorTable[-val<<1]+"";
					if(compareOp != 0 && val == -7) {
						str = compareOp==-1? "<" : ">";
					}
					
					drawText(str, normalX, y, 0x5000 | imageMode, c);
					if(val == -7) {
						//Equal Sign
						normalX+=20;
					} else {
						//Punctuation
						normalX+=5;
					}
				}
			} else {
				//Step Sequence Buttons
				if(!buffer && tokenMode && i!=tokens.size()-1) {
					drawRectOutline(graphics, normalX, y-4, 32, 24, buttonIndex == stackSize ? 0x7FFF0000 : 0x7FF191C2);
					int chosenValue = stackValues[buttonIndex];
					
					if(chosenValue > 0) {
						str = chosenValue+"";
						
						drawText(str, normalX+16, y, 0x5010 | imageMode, c);
					}
					normalX+=32;
				} else {
					//Normal Value
					if(i==tokens.size()-1 && compareOp != 0) {
						// In compare rounds the right-hand side shows compareValue instead of the
						// true result.
						str = compareValue+"";
					}
					if(tokenMode) {
						drawText(str, normalX+16, y, 0x5010 | imageMode, c);
						normalX+=32;
					} else {
						drawText(str, normalX, y, 0x5000 | imageMode, c);
						// This advances by textWidth, which is set by the preceding drawText, so the
						// next entry follows the text just drawn.
						normalX+=textWidth;
					}
				}
				// Counts every number, shown as a button or not, so it follows the position in
				// stackValues.
				buttonIndex++;
			}
			
			// Spacing
			normalX+=4;
		}
		
		// Resets the sprite alpha that was set from spriteAlpha at the start, so other screens
		// draw at full opacity.
		sprites[40].alpha = 255;
		sprites[40].setPalette(0);
		
		return wrapSplit;
	}
	
	public static void updateLadder() {
		if(widgetsDirty) {
			layoutColumnWidgets();
		}
		// A closed dialog rebuilds the difficulty, the board and the widget layout once, then
		// clears the flag.
		if(dialogOpen) {
			GameScreens.updateDifficulty();
			GameState.initBoard();
			layoutColumnWidgets();
			dialogOpen = false;
		}
		// State 0 animates menuTop down to 274 before input is accepted. State 1 takes input,
		// state 11 advances the mover and state 12 slides between slots.
		if(gameMode == 0) {
			// The assignment and the test share one expression; the state changes only once
			// approach returns exactly 274.
			if((menuTop = MathUtil.approach(menuTop, 8, 274)) == 274) {
				gameMode = 1;
				startTime = 0;
			}
		}
		if(gameMode == 1) {
			GameScreens.handleSelection();
			GameScreens.advanceClock();
			// Key mask 1040, or a tap on a content widget (id below 201), starts the run.
			if(wasKeyJustPressed(1040)
					|| (touchedWidget != null && touchedWidget.id < 201)) {
				playSoundEffect(25);
				gameMode = 11;
			}
		}
		if(gameMode == 11) {
			// The mover advances 10 slot units per frame. placedSlots rows hold [position, column
			// A, column B], and slot -1 means no crossing in this column.
			int nextPos = (selectedSlot+10);
			int slot = findSlotIndex(selectedColumn, selectedSlot);
			boolean atCrossing = false;
			if(slot != -1) {
				int columnA = placedSlots[slot][1];
				int columnB = placedSlots[slot][2];
				int targetPos = -1;
				
				targetPos = placedSlots[slot][0];
				// The check targetPos != selectedSlot matters after a slide: the mover sits
				// exactly on the crossing then, and without it the same crossing would be taken
				// again.
				if(MathUtil.isBetween(targetPos, selectedSlot, nextPos) && targetPos != selectedSlot) {
					selectedSlot = targetPos;
					// The mover leaves by whichever of the two columns it did not arrive on.
					nextSlot = columnA == selectedColumn? columnB : columnA;
					gameMode = 12;
					atCrossing = true;
				}
			}
			
			if(!atCrossing) {
				selectedSlot = nextPos;
				// At 160 the run ends. The result is positive only when the mover's slot is
				// selectedIndex.
				if(nextPos >= 160) {
					selectedSlot = 160;
					slotCursor = selectedColumn;
					for(int j=0; j<playerCount; j++) {
						// Fills the slots with 29 plus the index rotated by the end column: for
						// four players and column 2 this gives 31, 32, 29, 30.
						tokenValues[j] = 29+((slotCursor+j)%playerCount);
					}
					if(selectedColumn == selectedIndex) {
						roundResult = 1;
					} else {
						roundResult = -1;
					}
					
					// roundResult was just set to 1 or -1, so the result screen 11 is pushed
					// whenever the end is reached.
					if(roundResult!=0) {
						pushScreen(11);
					}
				}
			}
			
			//Calculate new Slot Position
			selectedX = columnX(selectedColumn);
		}
		if(gameMode == 12) {
			int nextX = columnX(nextSlot);
			// Slides 10 pixels per step toward the target column; only on arrival does the column
			// change and the descent resume.
			selectedX = MathUtil.approach(selectedX, 10, nextX);
			if(selectedX == nextX) {
				selectedColumn = nextSlot;
				gameMode = 11;
			}
		}
		
		//Check Game Over and Timer
		if(GameScreens.checkTimeUp()) {
			pushScreen(12);
		}
	}
	
	/**
	 * boardSizes[levelIndex] holds [board count, display time]. boardSequence rows are [shown
	 * digit, real digit]; shuffledBoards rows are [digit, picked flag].
	 */
	public static void initBoard() {
		boardSequence = new int[boardSizes[levelIndex][0]][2];
		shuffledBoards = new int[boardSizes[levelIndex][0]][2];
		boardOrder = new int[boardSizes[levelIndex][0]];
		boardPick = GameScreens.middleIndex(boardSizes[levelIndex][0]);
		boardCount = 0;
		
		int[] digitMarks = new int[10];
		
		for(int i=0; i<boardSequence.length; i++) {
			int digit = 0;
			// Redraws until it finds a digit not yet used, so the board count must be at most 10
			// or this never ends.
			while(true) {
				digit = MathUtil.randomRange(0,9);
				if(digitMarks[digit] == 1) {
					continue;
				} 
				break;
			}
			digitMarks[digit] = 1;
			 
			boardSequence[i][0] = digit;
			boardSequence[i][1] = digit;
		}
		
		for(int i=0; i<shuffledBoards.length; i++) {
			int digit = 0;
			// Accepts only digits marked 1 and marks each as 2 on use, so shuffledBoards becomes a
			// random permutation of exactly the digits in boardSequence.
			while(true) {
				digit = MathUtil.randomRange(0,9);
				if(digitMarks[digit] == 1) {
					digitMarks[digit] = 2;
					break;
				} 
				continue;
			}
			 
			shuffledBoards[i][0] = digit;
		}
		
		gameMode = 0; //Display Boards
		clearTimers();
		// Timer 0 measures how long the boards stay visible before hiding.
		startTimer(0, boardSizes[levelIndex][1]);
	}
	
	public static void updateBoardInput() {
		if(widgetsDirty) {
			// Layout changes regenerate the board only once at least one pick has been made.
			if(boardCount != 0) initBoard();
			layoutLevelWidgets();
		}
		if(dialogOpen) {
			GameScreens.updateDifficulty();
			initBoard();
			layoutLevelWidgets();
			dialogOpen = false;
		}
		if(gameMode == 0) {
			updateTimers();
			if(isTimerExpired(0)) {
				gameMode = 1;
				for(int i=0; i<boardSequence.length; i++) {
					// Replaces each shown digit with 10, outside the 0..9 range of real digits, so
					// drawBoard paints the hidden palette from here on.
					boardSequence[i][0] = 10;
				}
				startTime = 0;
			}
			
			// While the boards are displayed, only widget 201 taps are kept; any other touch is
			// discarded.
			if(touchedWidget != null && touchedWidget.id != 201) {
				touchedWidget = null;
			}
		}
		if(gameMode == 1) {
			if(touchedWidget != null && touchedWidget.id < 201) {
				boardPick = touchedWidget.id;
			}
			GameScreens.advanceClock();
			if(isKeyRepeating(516)) {
				do {
					// Adding count-1 instead of subtracting 1 keeps the modulo non-negative: with
					// 4 boards, 0 moves to 3. The loop skips picked boards, so at least one must
					// remain unpicked.
					boardPick = (boardPick+boardSizes[levelIndex][0]-1) % boardSizes[levelIndex][0];
				} while(shuffledBoards[boardPick][1] == 1);
			} else if(isKeyRepeating(2049)) {
				do {
					boardPick = (boardPick+1) % boardSizes[levelIndex][0];
				} while(shuffledBoards[boardPick][1] == 1);
			} else if(wasKeyJustPressed(1040)
					|| (widgetTapped && touchedWidget != null && touchedWidget.id != 201)) {
				if(shuffledBoards[boardPick][1] == 0) {
					removeWidgetById(boardPick);
					if(boardSequence.length == 4) {
						// Computes the removed widget's x from the layout position, halved, plus a
						// per-index shift (10 for four boards, 7 for five), minus 15, then
						// doubled. For four boards, pick 2 at position P gives (P/2+5)*2.
						removeWidget((Layouts.boardPositions[boardSequence.length-1][boardPick]/2
										+boardPick*10-15)<<1 , 470, 84, 84, boardPick);
					} else if(boardSequence.length == 5) {
						removeWidget((Layouts.boardPositions[boardSequence.length-1][boardPick]/2
										+boardPick*7-15)<<1 , 470, 84, 84, boardPick);
					} else {
						removeWidget((Layouts.boardPositions[boardSequence.length-1][boardPick]/2)<<1, 470, 84, 84, boardPick);
					}
					touchedWidget = null;
					widgetTapped = false;
					
					shuffledBoards[boardPick][1] = 1; //Picked Board
					
					// Records which digit was picked for this position, so drawBoard can show the
					// player's choice in the top row.
					boardOrder[boardCount] = shuffledBoards[boardPick][0];
					
					// Reveals the real digit at the current position, whatever the outcome.
					boardSequence[boardCount][0] = boardSequence[boardCount][1];
					// A match moves on to the next position and wins after the last one. A
					// mismatch ends the round at once with roundResult -1.
					if(boardSequence[boardCount][1] == shuffledBoards[boardPick][0]) {
						boardCount++;
						if(boardCount > boardSizes[levelIndex][0]-1) {
							roundResult = 1;
							pushScreen(11);
							return;
						}
					} else {
						// The count is still advanced on a miss, so drawBoard's boardCount-1
						// points to the failed position.
						boardCount++;
						roundResult = -1;
						pushScreen(11);
					}
				}
			}
		}
		
		//Check Game Over and Timer
		if(GameScreens.checkTimeUp()) {
			pushScreen(12);
		}
	}
	
	/**
	 * Paints the memory board. In state 0 it shows the sequence with a countdown bar; in state 1
	 * it shows the hidden sequence at y 160 and the unpicked shuffled digits at y 280, with a
	 * cursor on the pick. Filled positions show boardOrder, and "?" marks the next position.
	 */
	public static void drawBoard() {
		GameScreen.drawGameBackdrop();
		
		if(introDone) {
			final int size = boardSizes[levelIndex][0];
			// Layout row size-2 holds the x positions for this board count.
			final int[] points = Layouts.boardPositions[size-2];
			
			if(gameMode == 0) {
				StageLoader.drawProgressBar(getTimer(0), boardSizes[levelIndex][1], 160, 30);
				GameScreens.drawLabelAt(decodeString(554), 220, false);
				// Draw A boards first
				for(int i=0; i<boardSequence.length; i++) {
					sprites[98].setPalette(boardSequence[i][0]);
					sprites[98].paint(graphics, 0, points[i], 160, 0);
				}
			} else if(gameMode == 1) {
				
				GameScreens.drawLabelAt(decodeString(555), 220, false);
				
				// Draw A boards after
				for(int i=0; i<boardSequence.length; i++) {
					sprites[98].setPalette(boardSequence[i][0]);
					sprites[98].paint(graphics, 0, points[i], 160, 0);
					
					if(shuffledBoards[i][1] == 0) {
						sprites[98].setPalette(shuffledBoards[i][0]);
						sprites[98].paint(graphics, 0, points[i], 280, 0);
					}
					
					if(i == boardPick) {
						drawSpriteFrame(103, 6, frameCounter, points[i], 280);
					}
					
					if(i == boardCount) {
						drawText("?", points[i], 152, 20496,0);
					} else if(i < boardCount) {
						sprites[98].setPalette(boardOrder[i]);
						sprites[98].paint(graphics, 0, points[i], 160, 0);
					}
				}
				
				if(roundResult == -1) {
					// After a miss, the correct digit for the failed position is drawn above the
					// row at y 110.
					sprites[98].setPalette(boardSequence[boardCount-1][0]);
					sprites[98].paint(graphics, 0, points[boardCount-1], 110, 0);
				}
			}
		}
		
		GameScreens.drawStatusBar();
		GameScreens.drawTimeLeft(-1, -1);
	}
	
	/**
	 * Stores the message and choices for screen 40. When reached from pause it uses switchScreen
	 * instead of pushing another screen.
	 */
	public static void askConfirm(int message, int[] choices) {
		messageId = message;
		menuItems = choices;
		
		if(dialogFromPause) {
			switchScreen(40);
			return;
		}
		pushScreen(40);
	}
	
	public static void initSlotMenu() {
		GameScreen.load(modeItems, modeState);
		
		GameScreen.reset();
		modeState[9] = 0;
		
		final short move = 11;
		// Column 11 of the first three items gets consecutive values starting at 17 in mainMode 1
		// and 11 otherwise.
		final int offset = mainMode==1 ? 17 : 11;
		
		for(int i=0; i<3; i++) {
			modeItems[i][move] = offset+i;
		}
		
		for(int i=1; i<3; i++) {
			// Column 2 is the enabled flag, which isEntryEnabled and the menus test. Items 1 and 2
			// are disabled in the early game.
			modeItems[i][2] = isEarlyGame() ? 0 : 1;
		}
		
		layoutSideWidgets();
	}

	/**
	 * Returns true only when the flag is exactly 1; any other value counts as disabled.
	 */
	public static boolean isEntryEnabled(int i) {
		if(listItems[i][2] == 1) {
			return true;
		}
		return false;
	}
	
	public static void initAchievementMenu() {
		GameScreen.load(puzzleItems, puzzleState);
		
		GameScreen.reset();
		puzzleState[9] = 0;
		
		for(int i=0; i<puzzleItems.length; i++) {
			// Item i is enabled by unlock id i+25. initHelpMenu uses the same pattern with offset
			// 30.
			puzzleItems[i][2] = isUnlocked(i+25) ? 1 : 0;
		}
		mainMode = 2;
		widgetTapped = false;
	}
	
	public static void initHelpMenu() {
		GameScreen.load(quizItems, quizState);
		
		GameScreen.reset();
		quizState[9] = 0;
		
		for(int i=0; i<quizItems.length; i++) {
			quizItems[i][2] = isUnlocked(i+30) ? 1 : 0;
		}
		mainMode = 3;
		widgetTapped = false;
	}
	
	/**
	 * State 0 paints the bar chart. Any other state plays a timeline driven by resultTimer, which
	 * grows by one per call: first a blinking score, then a count-up, a zoom, an optional
	 * new-record banner, the logo, and finally the rating.
	 */
	public static void drawFinalScore() {
		int background = 0;
		if(gameMode == 0) {
			
			GameScreen.drawBackground(background);
			
			GameScreens.drawHeader(false, 39, 0);
			
			// debriefStep goes 0 to 1 on the first frame; the block below then switches the music
			// once and moves it to 3.
			if(debriefStep == 0) {
				debriefStep = 1;
			}
			
			drawText(decodeString(1443), 160, 60, 4112,0);
			graphics.setColor(0xffffff);
			graphics.fillRect(160-(textWidth/2)-20, 78, textWidth+40, 3);
			
			drawBarChart(60, 240, 200, 120, levelTable.length-2, true);
	
			//Start Music after loading
			if(debriefStep == 1) {
				if(lastSound == 38) {
					stopPlayer(38);
				}
				if(lastSound != 34) {
					playSoundEffect(34);
				}
				debriefStep = 3;
			}
			
			if(debriefStep == 0
					&& !isPlayerPlaying()
					&& lastSound != 38) {
				playSoundEffect(38);
			}
			
			graphics.setClip(0, 247, 320, 233);
			for(int i=0; i<chartValues.length; i++) {
				sprites[105].paint(graphics, i+7, 80+i*(40), 245, 0);
			}
			graphics.setClip(0, 0, 320, 480);
			// In the chart state the timer only counts after one second from startTime, and stops
			// at 250.
			if(resultTimer < 250 && System.currentTimeMillis()-startTime > 1000) {
				resultTimer++;
			}
		} else {
			if (resultTimer < 40) {
				GameScreen.drawBackground(background);
				
				drawValue(shownScore/10, 160, 240, false, 0x1000);
				
				// The label is visible for 10 of every 20 frames.
				if((resultTimer % 20) < 10) {
					drawText(decodeString(1501), 160, 45, 20496, 0);
				}
			} else if (resultTimer < 500) {
				GameScreen.drawBackground(background);
				
				// shownScore is kept at ten times the displayed value and moves by 2 per frame, so
				// a target of 73 (730) takes 365 frames from 0. The figure shown is shownScore/10.
				int targetScore = StageLoader.totalScore()*10;
				if (targetScore > shownScore) {
					shownScore += 2;
					if(!isPlayerPlaying() && lastSound != 38) {
						playSoundEffect(38);
					}
				} else if (targetScore < shownScore) {
					shownScore -= 2;
				} else {
					// Music Change
					resultTimer = 500;
					if(lastSound == 38) {
						stopPlayer(38);
					}
					if(lastSound != 35) {
						playSoundEffect(35);
					}
				}
				drawValue(shownScore/10, 160, 240, true, 0x1000);

			} else if (resultTimer > 500 && resultTimer < 580) {
				GameScreen.drawBackground(background);
				if (resultTimer < 520) {
					// At 501 the selector is 4096+983/20 = 4145, which is neither 0x1000 nor
					// 0x2000, so drawValue uses its third branch until 520.
					drawValue(shownScore/10, 160, 240, true, (int) (4096+983*(resultTimer-500)/20));
				} else {
					drawValue(shownScore/10, 160, 240, true, 0x2000);
				}
			} else {
				GameScreen.drawBackground(background);
				sprites[40].setAlpha(0xff);
			}
			GameScreens.drawHeader(true, -1, 0);
			
			if(!newRecord
					&& resultTimer == 580) {
				// Without a new record the banner span 581..629 is skipped.
				resultTimer = 630;
			}
			if (newRecord && resultTimer > 580) {
				if (resultTimer < 585) {
					// The two texts slide in from opposite edges: at 581 f is 32, at 584 it is
					// 128.
					int f = (int) (160*(resultTimer-580)/5);
					drawText(decodeString(1502), f, 213, 20496, 0);
					drawText(decodeString(1503), 320-f, 238, 20496, 0);

					Canvas2D.setColor(graphics, 0x1A69B6);
					Canvas2D.drawLine(graphics, -1, 183, f, 183);
					Canvas2D.drawLine(graphics, -1, 284, f, 284);
					
					Canvas2D.setColor(graphics, 0xffffff);
					Canvas2D.drawLine(graphics, -1, 184, f, 184);
					Canvas2D.drawLine(graphics, -1, 283, f, 283);
				} else if(resultTimer < 620) {
					drawText(decodeString(1502), 160, 213, 20496, 0);
					drawText(decodeString(1503), 160, 238, 20496, 0);

					Canvas2D.setColor(graphics, 0x1A69B6);
					Canvas2D.drawLine(graphics, 0, 183, 320, 183);
					Canvas2D.drawLine(graphics, 0, 284, 320, 284);
					
					Canvas2D.setColor(graphics, 0xffffff);
					Canvas2D.drawLine(graphics, 0, 184, 320, 184);
					Canvas2D.drawLine(graphics, 0, 283, 320, 283);
				} else if(resultTimer < 630) {
					// From 620 the lines move 2 pixels per frame toward each other, and the clip
					// shrinks to (50-f)*2 so the text disappears between them.
					int f = (int) (resultTimer-620)<<1;
					Canvas2D.setColor(graphics, 0x1A69B6);
					Canvas2D.drawLine(graphics, 0, 183+f, 320, 183+f);
					Canvas2D.drawLine(graphics, 0, 284-f, 320, 284-f);
					
					Canvas2D.setColor(graphics, 0xffffff);
					Canvas2D.drawLine(graphics, 0, 184+f, 320, 184+f);
					Canvas2D.drawLine(graphics, 0, 283-f, 320, 283-f);
					
					graphics.setClip(0, 183+f, 320, (50-f)<<1);
					drawText(decodeString(1502), 160, 213, 20496, 0);
					drawText(decodeString(1503), 160, 238, 20496, 0);
					graphics.setClip(0, 0, 320, 480);
				}
			}
			
			if(resultTimer > 630) {
				if(resultTimer < 680) {
					// The banner opens 1.5 pixels per frame on each side and stops at 40, reached
					// at 657.
					int e = (int) (resultTimer-630)*3/2;
					if(e>=40) e = 40;
					fillRect(graphics, 0, 233-e, 320, e<<1, 0x88E3FA);
					
					graphics.setClip(0, 233-e, 320, e<<1);
					drawBanner();
					graphics.setClip(0, 0, 320, 480);
				} else {
					//Draw Logo
					if(titleOffset < 300
							&& resultTimer > 682) {
						// The logo moves 20 pixels per frame after 682 until titleOffset reaches
						// at least 300.
						titleOffset+=20;
					}
					
					fillRect(graphics, 0, 193, 320, 80, 0x88E3FA);
					sprites[111].paint(graphics, 57, titleOffset, 233, 0);
					drawBanner();
				}	
				if(resultTimer > 700) {
					if(newRecord){
						drawText(decodeString(1426), 160, 45, 4112, 0);
					} else {
						drawText(decodeString(95), 160, 45, 4112, 0);
					}
					// The underline takes the wider of the header and the rating text. The rating
					// text is measured with drawGlyphs off, and only its textWidth is kept.
					int lineWidth = textWidth;
					drawGlyphs = false;
					drawText(decodeString(249+saveData[403]), 160, 65, 4112, 0);
					drawGlyphs = true;
					//Draw Line Position Lower
					if(lineWidth < textWidth) lineWidth = textWidth;
					graphics.setColor(0xffffff);
					graphics.fillRect(160 - (lineWidth+20)/2, 60, lineWidth+20, 2);
					if(resultTimer < 710) {
						// Drops the rating text into place: at 701 it starts 184 pixels above, and
						// at 710 it is at its final y.
						int offset = (int) (205*(710-resultTimer)/10);
						drawText(decodeString(249+saveData[403]), 160, 65-offset, 4112, 0);
					}
				}
			}
			
			if(resultTimer >= 710) {
				drawText(decodeString(249+saveData[403]), 160, 65, 4112, 0);
				// The frame index stops at the last frame of the rating animation while endFrame
				// keeps growing.
				drawSpriteFrame(107, ratingAnim, Math.min(endFrame, sprites[107].getFrameCount(ratingAnim)-1), 320+offsetX, 480);
				GameScreen.drawScrollTextNoBlinker(8);
				debriefStep = 3;
				endFrame++;
			}
			
			resultTimer++;
		}
		
		// The prompt shows for 5 of every 8 frames once debriefStep reaches 3.
		if(debriefStep >= 3
				&& (frameCounter % 8) < 5) {
			drawText(decodeString(418), 160, 465, 4112, 0);
		}
	}

	/**
	 * scale only selects which sprite set and layout to use; it is not used as a factor. 0x1000
	 * draws the split value with a trend arrow, and 0x2000 draws the second sprite set.
	 */
	private static void drawValue(int value, int x, int y, boolean showTrend, int scale) {
		if (scale == 0x1000) {
			sprites[111].paint(graphics, 0, 160, 240, 0);
			// Frame 1+value/5 picks one of the fill steps per 5 units; value is shownScore/10.
			sprites[111].paint(graphics, 1+value/5, 160, 240, 0);
			
			drawGlyphs = false;
			// Runs with drawGlyphs off, so only the width of the formatted label is kept, for
			// placing "%" and the digits around the centre.
			drawText(replaceFirst(decodeString(1515), "[V]", value+""), 0, 0, 20480, 0);
			drawGlyphs = true;
			int labelWidth = textWidth;

			drawText("%", 160+labelWidth/2, 240, 20512, 0);
			if(lastValue == value) {
				drawText(value+"", 160-(labelWidth/2), 240, 20480, 0);
			} else {
				// The digits are drawn 3 pixels higher on any frame where the value changed since
				// the last call, which gives a bump while counting.
				drawText(value+"", 160-(labelWidth/2), 237, 20480, 0);				
			}
			if(showTrend) {
				// Compares with the stored best: frame 4 for equal, 5 for lower and 6 for higher.
				if(StageLoader.totalScore() == saveData[395]) {
					sprites[108].paint(graphics, 4, 160-(labelWidth/2)-2, 242, 0);
				} else if(StageLoader.totalScore() <= saveData[395]) {
					sprites[108].paint(graphics, 5, 160-(labelWidth/2)-2, 242, 0);
				} else {
					sprites[108].paint(graphics, 6, 160-(labelWidth/2)-2, 242, 0);
				}
			}
		} else if(scale == 0x2000) {
			sprites[111].paint(graphics, 34, 160, 240, 0);
			// Frames 34 and up replace the 1+value/5 set used in the other branches.
			sprites[111].paint(graphics, 35+value/5, 160, 240, 0);
			drawText(replaceFirst(decodeString(1515), "[V]", value+""), 160, 240, 20496, 0);
		} else {
			sprites[111].paint(graphics, 0, 160, 240, 0);
			sprites[111].paint(graphics, 1+value/5, 160, 240, 0);
			drawText(replaceFirst(decodeString(1515), "[V]", value+""), 160, 240, 20496, 0);
		}
		
		lastValue = value;
	}

	/**
	 * Keeps the last 8 bytes at saveData[pos..pos+7], with the count in saveData[countPos] capped at 8.
	 * When full, the oldest entry is shifted out and data goes into the last slot.
	 */
	public static void pushRecent(int pos, int countPos, byte data) {
		if(saveData[countPos] >= 8) {
			// Clamping first keeps the write index at pos+7 even if the stored count has grown
			// past 8.
			saveData[countPos] = 8;
			for(int i=0; i< 7; i++) {
				saveData[pos+i] = saveData[pos+i+1];
			}
			saveData[pos+saveData[countPos]-1] = data;
		} else {
			// Before the list is full, the entry goes at the current count and the count then
			// grows.
			saveData[pos+saveData[countPos]] = data;
			saveData[countPos]++;
		}
	}

	public static String getDateText() {
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = Calendar.getInstance(tz);
		
		String year = String.valueOf(cal.get(Calendar.YEAR));
		// Calendar.MONTH is 0-based, so January selects string 96.
		int month = cal.get(Calendar.MONTH);
		String day = String.valueOf(cal.get(Calendar.DATE));
		
		// Correct Date
		if(day.length() < 2) {
			day = "0"+day;
		}
		
		String monthName = decodeString(96+month);
		
		// Each placeholder is replaced only at its first occurrence in the template.
		return replaceFirst(replaceFirst(replaceFirst(decodeString(1491), "[D]", day), "[M]", monthName), "[Y]", year);
	}

	public static void drawClock() {
		fillRect(graphics, 0, 25, 320, 18, 0x95CDE9);
		
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = Calendar.getInstance(tz);
		
		// Calendar.HOUR runs 0..11; noon reads 0 with PM, and the 12-hour text shows it as 12.
		int hourValue = cal.get(Calendar.HOUR);
		String hour = String.valueOf(hourValue == 0 ? 12 : hourValue);
		int minute = cal.get(Calendar.MINUTE);
		String min = String.valueOf(minute);
		// Minutes are always two digits, so 7 becomes "07".
		if(min.length()==1) {
			min = "0"+min;
		}
		// On a full hour the [M!0] placeholder is left empty, so the text can omit the minutes.
		boolean fullHour = minute==0;
		int hourOfDay = 0;
		
		//Turn 12 hour clock to 24
		boolean beforeNoon = cal.get(Calendar.AM_PM)==0;
		hourOfDay = hourValue;
		if(!beforeNoon) {
			// AM_PM 0 is morning. In the afternoon 12 is added, so 3 PM gives 15 and 12:xx PM
			// (HOUR 0) gives 12. Midnight stays 0.
			hourOfDay = hourValue+12;
		}
		String timeText = replaceFirst(
				replaceFirst(
						replaceFirst(
								replaceFirst(decodeString(1492), "[H]", hour)
						, "[H24]", hourOfDay+""),
				"[M]", min)
		, "[M!0]", fullHour ? "" : min);
		drawText(replaceFirst(timeText, "[AP]", beforeNoon ? "AM" : "PM"), 5, 29, 4096, 0);
		
		// Date
		drawText(getDateText(), 316, 29, 4128, 0);
	}

	public static void resetState() {
		clearWidgets();
		widgetTapped = false;
		resetFlags();
	}

	/**
	 * Fills eight label/value rows for two pages of four. Counts are read as 4-byte values from
	 * saveData, and derived figures are guarded against zero plays. It also sets up timer 0 for
	 * drawStatsScreen's slide.
	 */
	public static void buildStatsMenu() {
		statsRows = new String[8][2];
		for(int i=0; i<=7; i++) {
			statsRows[i][0] = decodeString(272+i);
		}
		
		//Get Stats Data
		int plays = MathUtil.readInt(saveData, 513);
		int wins = MathUtil.readInt(saveData, 517);
		int totalTime = MathUtil.readInt(saveData, 509);
		
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = Calendar.getInstance(tz);
		int year = cal.get(Calendar.YEAR);
		// Absolute Month
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		// The date of the previous save, read at start; with none, today.
		if(savedYear == 0) {
			savedYear = year;
			savedMonth = month;
			savedDay = day;
		}
		
		int days = daysBetween(year, month, day, savedYear, savedMonth, savedDay);
		// A same-day or earlier stored date shows the fixed text instead of a day count.
		if(days <= 0) {
			statsRows[0][1] = decodeString(1493);
		} else {
			statsRows[0][1] = days+" "+decodeString(114);
		}

		statsRows[3][1] = formatNumber(plays);
		//Points
		int winRate = 0;
		if(plays != 0) {
			// Win rate as a whole percentage: 30 wins out of 40 plays gives 75.
			winRate = MathUtil.divide(wins*100, plays);
		}
		statsRows[4][1] = replaceFirst(decodeString(1515), "[V]", GameState.formatNumber(winRate)+"");
		//Time
		int averageTime = 0;
		if(plays != 0) {
			averageTime = MathUtil.divide(totalTime, plays);
		}
		// The average is divided by 1000 before formatting.
		statsRows[5][1] = GameState.formatNumber(averageTime/1000)+" "+decodeString(281);
		//Achievements
		int mostPlays = Integer.MIN_VALUE;
		int mostPlayedGame = 0;
		
		//Calculate Category Score
		int unlockedCount = 0;
		int[] categoryPlays = new int[7];
		for(int i=0; i<35; i++) {
			if(isUnlocked(i)) {
				unlockedCount++;
			}
			// Each of the 35 games has a 4-byte play count from offset 521. Groups of five form
			// the 7 categories.
			int gamePlays = MathUtil.readInt(saveData, 521+(i<<2));
			// Strict > keeps the lowest index on ties. Starting at Integer.MIN_VALUE makes game 0
			// the candidate even if every count is zero.
			if(gamePlays > mostPlays) {
				mostPlays = gamePlays;
				mostPlayedGame = i;
			}
			// Game i falls in category i/5, so game 7 (offset 549) adds to category 1.
			categoryPlays[i/5]+=gamePlays;
		}
		statsRows[1][1] = unlockedCount+"";

		//Best Category
		int mostCategoryPlays = Integer.MIN_VALUE;
		int mostPlayedCategory = 0;
		for(int i=0; i<7; i++) {
			int sum = categoryPlays[i];
			if(sum > mostCategoryPlays) {
				mostCategoryPlays = sum;
				mostPlayedCategory = i;
			}
		}
		statsRows[6][1] = decodeString(75+mostPlayedCategory);
		//Hardest Achievement
		statsRows[7][1] = decodeString(getLayoutValue(mostPlayedGame)+0)+" ("+decodeString(75+(mostPlayedGame/5))+")";
		
		// Two pages; drawStatsScreen shows rows playerChoice*4 to playerChoice*4+3.
		tabCount = 2;
		playerChoice = 0;
		
		gameMode = 0;
		startTimer(0, 300);
	}
	
	public static void drawStatsScreen() {
		GameScreen.drawBackground(0);
		GameScreens.drawHeader(true,108,0);
		drawClock();
		
		// playerChoice<<2 is playerChoice*4, the first row of the current page.
		int firstRow = playerChoice<<2;
		int spread = 50;
		int y = 50;
		int offset = 0; 
		// getTimer(0) runs down from 300, and 300*300 = 90000, so the slide goes from 320 px to 0.
		// The long constants keep the product in long arithmetic.
		int slide = (int) (getTimer(0)*getTimer(0)*320L/90000L);
		if(gameMode == 0) {
			offset = slide;
		}
		if(gameMode == 3) {
			// State 3 uses the complement, so the rows move the other way as the timer runs down.
			offset = 320-slide;
		}
				
		for(int i=0; i<4; i++) {
			if(i+firstRow >= statsRows.length) break;
			drawText(statsRows[i+firstRow][0], 15-offset+70, y+100, 4096, 0);
			// Labels move left by offset while values move right by it, so the two columns part
			// during the slide.
			drawText(statsRows[i+firstRow][1], offset+101, y+18+100, 4097, 0);
			y+=spread;
		}
		drawText((playerChoice+1)+"/"+tabCount, 160, 440, 4112, 0);
		
		drawSpriteFrame(112, 2, frameCounter, 130, 445);
		drawSpriteFrame(112, 3, frameCounter, 190, 445);
		
		drawSoftKeys(-1, 420);
	}
	
	/**
	 * variant 1 draws the bar chart. Every other variant plots eight points whose heights are
	 * scaled to at most about 126 pixels above the baseline at y 173, then joins them with lines.
	 */
	public static void drawGraph() {
		GameScreen.drawBackground(0);
		GameScreens.drawHeader(true, 115, 0);
		
		if(variant == 1) {
			drawBarChart(60, 175, 200, 120, chartValues.length, false);
			for(int i=0; i<chartValues.length; i++) {
				sprites[105].paint(graphics, i+7, 40+i*40+40, 175, 0);
			}
			graphics.setClip(0, 0, 320, 480);
		} else {
			final int[] heights = new int[8];
			int lastPoint = 0;
			sprites[109].setAlpha(0xff);
			
			if(variant == 7) {
				for(int i=0; i<heights.length; i++) {
					// Byte percentages: 50 gives 50*126/100 = 63 pixels.
					heights[i] = saveData[i+94]*126/100;
				}
				if(saveData[84] > 0) {
					lastPoint = saveData[84]-1;
				}
				if(!isLateGame()) {
					lastPoint = -1;
				}
			} else if(variant == 8) {
				for(int i=0; i<heights.length; i++) {
					// Maps the range 20..70 onto the height: a value of 45 gives 25*126/50 = 63
					// pixels.
					heights[i] = (saveData[i+86]-20)*126/50;
				}
				if(saveData[85] > 0) {
					lastPoint = saveData[85]-1;
				}
				if(!isLateGame()) {
					lastPoint = -1;
				}
			} else {
				final int[][] rawValues = new int[8][5];
				for(int i=0; i<rawValues.length; i++) {
					for(int j=0; j<rawValues[i].length; j++) {
						// Eight rows of five 2-byte values from offset 3, 10 bytes per row: row 1,
						// column 2 reads offset 17.
						rawValues[i][j] = MathUtil.readShort(saveData, 3+(i*10)+(j<<1));
					}
				}
				
				if(variant == 0) {
					for(int i=0; i<heights.length; i++) {
						// The five values are summed, divided by 50, then scaled by 126/100: a sum
						// of 2500 gives 63 pixels.
						heights[i] = (rawValues[i][0]+rawValues[i][1]+rawValues[i][2]
								+rawValues[i][3]+rawValues[i][4])/50*126/100;
					}
				} else {
					for(int i=0; i<heights.length; i++) {
						// Variants 2..6 pick columns 0..4 on a 1000 scale: 500 gives 63 pixels.
						heights[i] = rawValues[i][variant-2]*126/1000;
					}
					sprites[105].paint(graphics, 7+variant-2, 45, 204, 0);
				}
				
				if(saveData[83] > 0) {
					lastPoint = saveData[83]-1;
				}
			}
			
			drawHistogram(30, 173, 7, 5, 25);
			
			final int[] xPos = new int[8];
			for(int i=0; i<xPos.length; i++) {
				xPos[i] = 30+i*25;
			}
			
			// Only points up to index lastPoint are drawn; lastPoint stays -1 for tests B and C
			// until they are open (isLateGame), so nothing is plotted.
			for(int i=0; i<=lastPoint; i++) {
				if(i > 0) {
					graphics.setColor(lineColors[variant]);
					// The line for point i is drawn only from i=1, since it starts at the previous
					// point.
					graphics.drawLine(xPos[i-1], 173-heights[i-1], xPos[i], 173-heights[i]);
				}
			}
			
			// The dots are drawn in a second pass, so they sit on top of the lines.
			for(int i=0; i<=lastPoint; i++) {
				graphics.setColor(pointColors[variant]);
				graphics.fillRect(xPos[i]-1, 173-heights[i], 3, 3);
			}
		}
		
		drawText(decodeString(statTypes[variant]), 160, 30, 4112, 0);
		// The arrows are placed by the title's measured width, 5 pixels outside each end.
		drawSpriteFrame(112, 2, frameCounter, 160-(textWidth/2)-5, 37);
		drawSpriteFrame(112, 3, frameCounter, 160+(textWidth/2)+5, 37);
		
		GameScreen.drawScrollText();
		drawSoftKeys(-1, 420);
	}
	
	public static void updateMainMenu() {
		// Entry 3 is disabled on the first run; its action below also checks this flag.
		mainMenuItems[3][2] = isFirstRun() ? 0 : 1;
		
		GameScreen.load(mainMenuItems, mainMenuState);
		
		if(widgetsDirty) {
			layoutMainMenuWidgets();
		}
		
		if(touchedWidget != null
				&& touchedWidget.id < 201) {
			// Use touch point
			selectedEntry = touchedWidget.id;
		}
		
		if(wasKeyJustPressed(263184)
				|| (widgetTapped
						&& (touchedWidget != null && touchedWidget.id < 201))) {
			widgetTapped = false;
			
			touchedWidget = null;
			
			if(0 == selectedEntry) {
				// When music is turned on while effects are off, effects are switched on only for
				// the click and then restored.
				musicOn = !musicOn; // Toggle
				if(!musicOn) {
					// Stop current music
					stopPlayback();
				} else {
					if(soundEffectsOn) {
						playSoundEffect(25);					
					} else {
						soundEffectsOn = true;
						playSoundEffect(25);
						soundEffectsOn = false;
					}
				}
				
				// The music flag is stored at byte 695 and effects at 694, and each change is
				// written out at once.
				saveData[695] = (byte) (musicOn ? 1 : 0);
				syncRecordStore(true);
			}
			if(1 == selectedEntry) {
				soundEffectsOn = !soundEffectsOn;
				saveData[694] = (byte) (soundEffectsOn ? 1 : 0);
				syncRecordStore(true);
				playSoundEffect(25);
			}
			// Entries 2 and 3 open a confirmation only while enabled; widgets are cleared first.
			if(2 == selectedEntry && mainMenuItems[selectedEntry][2] != 0) {
				clearWidgets();
				askConfirm(476, confirmLabels);
			}
			if(6 == selectedEntry) {
				requestBack();
			}
			if(4 == selectedEntry) {
				returnToState50 = true;
				switchScreen(73);
			}
			if(5 == selectedEntry) {
				pushScreen(69);
			}
			if(3 == selectedEntry && mainMenuItems[3][2] != 0) {
				clearWidgets();
				askConfirm(71, confirmLabels);
			}
		}
		GameScreen.updateList();
		// Every item is first reset to the plain style; only the selected one is then given 9 and,
		// if enabled, 4103. Both branches below do this, and the touch one also clears hideCursor.
		for(int i=0;i<mainMenuItems.length;i++) {
			mainMenuItems[i][8] = 0;
			mainMenuItems[i][11] = 4096;
		}
		
		mainMenuItems[selectedEntry][8] = 0;
		if(mainMenuItems[selectedEntry][2] != 0) {
			mainMenuItems[selectedEntry][11] = 4096;
		}
		
		if(touchedWidget != null
				&& touchedWidget.id < 201) {
			hideCursor = false;
			mainMenuItems[selectedEntry][8] = 9;
			
			if(mainMenuItems[selectedEntry][2] != 0) {
				mainMenuItems[selectedEntry][11] = 4103;
			}
		} else {
			mainMenuItems[selectedEntry][8] = 9;
			if(mainMenuItems[selectedEntry][2] != 0) {
				mainMenuItems[selectedEntry][11] = 4103;
			}
		}
		
		if(wasKeyJustPressed(131072)
				|| wasKeyJustPressed(65536)
				|| (widgetTapped
						&& touchedWidget != null
						&& touchedWidget.id == 202)) {
			widgetTapped = false;
			touchedWidget = null;
			
			clearWidgets();
			widgetTapped = false;

			requestBack();
		}
	}
	
	public static void updateOptionsMenu() {
		System.out.println("Game4.On_INGAME_Option_Update()+++++++++++++");
		
		int off = currentCategory;
		
		// The style offset comes from the current category; a music popup forces 5 and a sound
		// popup 6, with 6 winning when both hold.
		boolean popupMusic = mainMode==2 || menuType==1;
		boolean popupSound = mainMode==3 || menuType==2;
		
		if(popupMusic) {
			off = 5;
		}
		if(popupSound) {
			off = 6;
		}
	
		for(int i=0;i<memberMenuItems.length;i++) {
			memberMenuItems[i][8] = off;
			memberMenuItems[i][11] = 0x1010|(off);
		}

		memberMenuItems[selectedEntry][8] = 9;
		// Overwritten two lines later by 4119, so the selected item ends with 9 and 4119.
		memberMenuItems[selectedEntry][11] = 0x1010|(off);

		memberMenuItems[selectedEntry][8] = 9;
		memberMenuItems[selectedEntry][11] = 4119;

		GameScreen.load(memberMenuItems, memberMenuState);
		
		if(touchedWidget != null
				&& touchedWidget.id < 201) {
			if(selectedEntry != touchedWidget.id) {
				playSoundEffect(20);
			}
			selectedEntry = touchedWidget.id;
		}
		
		if(wasKeyJustPressed(130) || wasKeyJustPressed(8200)) {
			// Up and down toggle between entries 0 and 1.
			selectedEntry = 1-selectedEntry;
		}
		
		GameScreen.updateList();
		// Taps on ids below 202 confirm, so widget 201 counts as a confirm here as well.
		if(wasKeyJustPressed(263184)
				|| (widgetTapped
						&& touchedWidget != null && touchedWidget.id < 202)
			) {
			widgetTapped = false;
			touchedWidget = null;
			
			if(0 == selectedEntry) {
				System.out.println("GameState.MAIN_OPT_MUSIC == GameState.s_scrollMenuCsr+++++++++++++++");
				musicOn = !musicOn; // Toggle
				if(!musicOn) {
					stopPlayback();
				}
				
				// Turning music on plays the click. If effects are off, they are enabled only for
				// a second click and then restored.
				if(musicOn) {
					playSoundEffect(25);					
				}
				
				if(musicOn && !soundEffectsOn) {
					System.out.println("sound1111111111111111");
					soundEffectsOn = true;
					playSoundEffect(25);
					soundEffectsOn = false;
				}
				
				saveData[695] = (byte) (musicOn ? 1 : 0);
				syncRecordStore(true);
			}
			if(1 == selectedEntry) {
				System.out.println("GameState.MAIN_OPT_SOUND == GameState.s_scrollMenuCsr+++++++++++++++");
				soundEffectsOn = !soundEffectsOn;
				// Turning effects off also stops playback; turning them on plays the click.
				if(!soundEffectsOn) {
					stopPlayback();
				}
				
				if(soundEffectsOn) {
					if(!soundEffectsOn) {
						System.out.println("sound2222222222222222");
						soundEffectsOn = true;
						playSoundEffect(25);
						soundEffectsOn = false;
					} else {
						playSoundEffect(25);					
					}
				}
				
				saveData[694] = (byte) (soundEffectsOn ? 1 : 0);
				syncRecordStore(true);
			}
		}
		
		GameScreen.updateList();
		if(wasKeyJustPressed(131072)
				|| wasKeyJustPressed(65536)
				|| (touchedWidget != null && touchedWidget.id == 202
					 && widgetTapped)) {
			System.out.println("back key in options++++++++++++++++");
			widgetTapped = false;
			touchedWidget = null;
			
			clearWidgets();
			widgetTapped = false;

			switchScreen(13);
		}
	}
	
	public static void layoutMenu() {
		// When screen 2 is on top of the stack, the tip state is simply reset.
		if(stackScreens[stackDepth-1] == 2) {
			menuTop = 0;
			tipIndex = 0;
			tipMode = 0;
			tipColor = 0;
		} else {
			tipTopic = levelId;
			tipColor = currentCategory;
			
			if(mainMode != 2
					&& !(mainMode==1 && menuType==1)) {
				menuTop = -1;
				for(int i=0; i<levelTable.length; i++) {
					if(i==5) continue;
					int stride = i < 5 ? 2 : 3;
					// Rows before 5 hold pairs and rows after 5 hold triples; row 5 is skipped.
					// levelId is matched at the second entry of each group, so row lengths must be
					// multiples of the stride.
					for(int j=0; j<levelTable[i].length; j+=stride) {
						//Cursorpos Check
						if(levelTable[i][j+1] == levelId) {
							menuTop = i;
							break;
						}
					}

					if(menuTop >= 0) break;
				}
				
				// No row holds levelId, so the first row is used.
				if(menuTop == -1) {
					menuTop = 0;
				}
			} else {
				// Achievement mode, or mainMode 1 with menuType 1, goes straight to row 5.
				menuTop = 5;
			}
			tipMode = 1;
		}		
		
		menuIndex = 0;
		tipPage = 0;
		
		addWidget(275, 450, 45, 30, 202, false);
		addWidget(60, -140, 100, 40, 205, false);
		addWidget(180, -140, 100, 40, 206, false);
		addWidget(110, -30, 80, 60, 203, false);
		addWidget(110, 140, 80, 60, 204, false);
	}

	public static void initNameEntry() {
		nameBuffer = "";
		nameRow = 0;
		nameCol = 0;
		
		clearKeys();
		
		GameScreen.showBanner(127, 0, 40);
		
		//Layout
		int counter = 0;
		clearWidgets();
		// Widget ids 0..35 match codeAlphabet indexes row*9+col, which lets updateNameEntry
		// recover row and column from a touch.
		for(int i=0; i<4; i++) {
			for(int j=0; j<9; j++) {
				addWidget(7+(j*(fontSize+7))+50, 75+(i*(fontSize+9))-160, fontSize+5, fontSize+5, counter, false);
				counter++;
			}
		}
		
		addWidget(0, 450, 45, 30, 201, false);
		
		addWidget(275, 450, 45, 30, 202, false);

		widgetTapped = false;
	}
	
	/**
	 * Copies all but the last character; an empty name stays empty because the loop then runs zero
	 * times.
	 */
	private static void removeLastChar() {
		String output = "";
		
		for(int k=0; k<nameBuffer.length()-1; k++) {
			output+=nameBuffer.charAt(k);
		}
		nameBuffer = output;
	}
	
	public static void updateNameEntry() {
		if(touchedWidget != null) {
			if(touchedWidget.id < 201) {
				// Id 20 gives column 2, row 2. Touches on the soft-key widgets move the cursor to
				// row 4.
				nameCol = touchedWidget.id % 9;
				nameRow = touchedWidget.id / 9;
			} else {
				nameRow = 4;
			}
		}
		
		if(wasKeyJustPressed(516)) {
			do {
				// Adding 8 modulo 9 moves one column left with wrap-around. Blank cells in
				// codeAlphabet are skipped, so each row needs at least one non-blank cell.
				nameCol = (nameCol+8) % 9;
			} while(codeAlphabet[((nameRow)*9)+nameCol] == ' ');
			playSoundEffect(20);
		}
		if(wasKeyJustPressed(2049)) {
			do {
				nameCol = (nameCol+1) % 9;
			} while(codeAlphabet[((nameRow)*9)+nameCol] == ' ');
			playSoundEffect(20);
		}
		if(wasKeyJustPressed(130)) {
			do {
				// Adding 3 modulo 4 moves one row up, so keys keep the cursor within rows 0..3.
				nameRow = (nameRow+3) % 4;
			} while(codeAlphabet[((nameRow)*9)+nameCol] == ' ');
			playSoundEffect(20);
		}
		if(wasKeyJustPressed(8200)) {
			do {
				nameRow = (nameRow+1) % 4;
				if(nameRow == 4) nameCol = 1;
			} while(codeAlphabet[((nameRow)*9)+nameCol] == ' ');
			playSoundEffect(20);
		}
		
		// Any touch also confirms, so tapping a grid cell both moves the cursor and enters that
		// character in the same frame.
		if(wasKeyJustPressed(1040)
				|| touchedWidget != null
				) {
			if(nameRow == 4) {
				if(widgetTapped
						&& touchedWidget != null && touchedWidget.id == 201
						&& nameBuffer.length() > 0
						) {
					widgetTapped = false;
					touchedWidget = null;
					clearWidgets();

					saveName();
					switchScreen(55);
					playSoundEffect(25);
				}
				if(touchedWidget != null && touchedWidget.id == 202) {
					// Clearing the touch here stops the back check below from deleting a second
					// character in the same frame.
					touchedWidget = null;
					
					removeLastChar();
				}
			} else {
				touchedWidget = null;
				
				// At eight characters the last one is replaced, so the name never grows past
				// eight.
				if(nameBuffer.length() >= 8) {
					removeLastChar();
				} 
				nameBuffer += codeAlphabet[nameRow*9+nameCol];
				
				playSoundEffect(25);
			}
		}
		if(wasKeyJustPressed(262144) && nameBuffer.length() > 0) {
			clearWidgets();
	
			saveName();
			switchScreen(55);
			playSoundEffect(25);
		}
		if(wasKeyJustPressed(131072)
				|| (widgetTapped && touchedWidget != null && touchedWidget.id == 202)
				) {
			widgetTapped = false;
			touchedWidget = null;
			
			removeLastChar();
		}
	}
	
	public static void drawNameEntry() {
		GameScreen.drawBackground(0);
		
		GameScreens.drawHeader(false, 125, 0);
		
		fillRect(graphics, 80, 40, 160, 25, 0x366074);
		
		for(int i=0; i<nameBuffer.length(); i++) {
			drawText(""+nameBuffer.charAt(i), 80+(i*20)+10, 45, 20497,0);
		}
		
		int cursor = nameBuffer.length();
		// With a full name the cursor sits on the last character instead of past the box.
		if(cursor >= 8) {
			cursor = nameBuffer.length()-1;
		}
		// Blinking cursor
		drawSpriteFrame(112, 6, getScreenFrames(), 80+(cursor*20)+10, 62);
		
		final int left = 60;
		final int top = 80;
		final int spacing = 25;
		for(int j=0; j<4; j++) {
			for(int i=0; i<9; i++) {
				int highlight = 0;
				if(j==nameRow && i==nameCol) {
					highlight = 9;
				}
				
				char toDraw = codeAlphabet[(j*9)+i];
				
				int posX = left+i*spacing;
				int posY = top+j*27;
				
				if(j==4) {
					String txt = "";
					if(i==1) {
						txt = decodeString(419);
					}
					if(i==5) {
						txt = decodeString(561);
					}
					
					int c = 0;
					if(j==nameRow && i==nameCol) {
						c = 8;
					}
					
					drawText(txt
							, posX
							, posY
							, 0x5010 | c , 0);
				} else {
					Canvas2D.setColor(graphics, 0);
					
					Canvas2D.fillRect(graphics, posX-7, posY-1, 15, 14);
					
					if(j==nameRow && i==nameCol) {
						Canvas2D.setColor(graphics, 0xff0000);
					} else {
						Canvas2D.setColor(graphics, 0x89DC);
					}
					Canvas2D.drawRect(graphics, posX-7, posY-1, 15, 14);
					
					drawText(toDraw
							+""
							, posX
							, posY
							, 0x1010 | highlight, 0);
				}
			}
		}
		
		GameScreen.drawScrollText();
		
		int rightKey = -1;
		int leftKey = -1;
		
		// The soft keys appear only once there is something to save or delete.
		if(nameBuffer.length() > 0) {
			rightKey = 6;
			leftKey = 419;
		}
		
		drawSoftKeys(leftKey, rightKey);
	}

	public static void drawChoiceScreen() {
		GameScreen.drawBackground(0);
		
		GameScreens.drawHeader(false, 128, 0);
		for(int i=0; i<2; i++) {
			int x = 110+i*100;
			// Only the selected choice gets the white rounded outline; both sprites are always
			// drawn.
			if(i==choiceSelect) {
				Canvas2D.setColor(graphics, 0xffffff);
				Canvas2D.drawRoundRect(graphics, x-32, 67, 65, 65, 4, 4);
			}
			
			drawSprite(99, i, x, 100);
		}
		
		GameScreen.drawScrollText();
		
		drawSoftKeys(419, 420);
	}
	
	public static void initOptionsScreen() {
		for(int i=0; i<3; i++) {
			// Three field rows with ids 0..2 at y -135, -80 and -25, matching the birthdayField
			// indexes.
			addWidget(40, -135+(i*55), 160, 53, i, false);
		}
		
		addWidget(40, -140, 65, 60, 205, false);
		addWidget(40, -80, 65, 60, 215, false);
		addWidget(40, -20, 65, 60, 216, false);
		
		addWidget(240, -140, 40, 60, 206, false);
		addWidget(240, -80, 40, 60, 217, false);
		addWidget(240, -20, 40, 60, 218, false);
				
		addWidget(0, 450, 45, 30, 201, false);
		addWidget(275, 450, 45, 30, 202, false);

		GameScreen.showBanner(133, 0, 40);
	
		if(birthdayDigits == null) {
			// Digits 0-1 hold the month, 3-4 the day and 6-9 the year; entries 2 and 5 are never
			// read as digits. The default is month 1, day 1, year 1980.
			birthdayDigits = new int[]{
					0,1,46,0,1,46,1,9,8,0
			};
		}
		
		// Load stored birthday
		if((saveData[394] & 4) == 4) {
			for(int i=0; i<10; i++) {
				birthdayDigits[i] = (char) (saveData[i+383]);
			}
		}
		
		// birthdayValues is ordered day, month, year, which differs from the digit order.
		birthdayValues[0] = (birthdayDigits[3]*10)+birthdayDigits[4];
		birthdayValues[1] = (birthdayDigits[0]*10)+birthdayDigits[1];
		birthdayValues[2] = (birthdayDigits[6]*1000)
				+(birthdayDigits[7]*100)
				+(birthdayDigits[8]*10)
				+birthdayDigits[9];
		
		birthdayField = 0;
		widgetTapped = false;
	}
	
	public static void updateBirthday() {
		// The arrows are read through touchedWidget; their down flags are dropped so that they do
		// not reach the next screen.
		action205Down = action206Down = false;
		
		if(touchedWidget != null
				&& touchedWidget.id < 201) {
			birthdayField = touchedWidget.id;
			
			touchedWidget = null;
		}
		
		if(wasKeyJustPressed(8200)) {
			// Adding 2 modulo 3 in the other branch moves up one field with wrap-around.
			birthdayField = (birthdayField+1) % 3;
			playSoundEffect(20);
		}
		if(wasKeyJustPressed(130)) {
			birthdayField = (birthdayField+2) % 3;
			playSoundEffect(20);
		}
		
		if(isKeyRepeating(516)
				|| isActionA()
				) {
			touchedWidget = null;
			
			System.out.println("helooo my birthday is................"+birthdayField);
			// Values may go out of range here; the checks at the end of the method bring them back
			// into range every frame.
			birthdayValues[birthdayField]--;
			playSoundEffect(20);
		}
		if(isKeyRepeating(2049)
				|| isActionB()
				) {
			touchedWidget = null;
			
			birthdayValues[birthdayField]++;
			playSoundEffect(20);
		}
		
		if(wasKeyJustPressed(263184)
				|| (touchedWidget != null
				&& touchedWidget.id == 201
				&& widgetTapped)) {
			widgetTapped = false;
			touchedWidget = null;
			
			if(isFirstRun()) {
				stopMusic();
				// The trial counts as the first test, so the next one is the daily test.
				advanceStage();
			}
			
			GameScreen.resetScreen();
			
			playSoundEffect(20);
			
			tutorialStep = 4;
			// The bit is tested before it is set below, so tutorial step 5 is chosen only when a
			// birthday was already saved.
			if((saveData[394] & 4) == 4) {
				tutorialStep = 5;
			}
			
			saveData[394] |= 4;
			
			for(int i=0; i<10; i++) {
				saveData[i+383] = (byte) birthdayDigits[i];
			}
			
			syncRecordStore(true);
			requestScreenClear(2);
		}
		if(wasKeyJustPressed(131072)
				|| wasKeyJustPressed(65536)
				|| (touchedWidget != null && touchedWidget.id == 202)) {
			touchedWidget = null;
			
			switchScreen(55);
		}
		
		int day = birthdayValues[0];
		int month = birthdayValues[1];
		int year = birthdayValues[2];
		int thisYear = getCurrentYear();
		// +1 makes the current month 1-based, like birthdayValues[1].
		int thisMonth = getCurrentMonth()+1;
		int today = getCurrentDay();
		
		// Birth years are limited to the last 100 years.
		if(year < (thisYear-100)) year = thisYear-100;
		
		// A date later than today snaps to today. This runs before the month wrap, so increasing
		// past the current month in this year gives today instead of January.
		if(year > (thisYear)
			|| (year == (thisYear) && month > thisMonth)
			|| (year == (thisYear) && month == thisMonth &&  day > today)
			) {
			year = thisYear;
			month = thisMonth;
			day = today;
		}
		
		// Month wraps 13 to 1 and 0 to 12 before daysInMonth is looked up, so the day check uses a
		// valid month.
		if(month > 12) {
			month = 1;
		}
		if(month < 1) {
			month = 12;
		}
		int monthDays = daysInMonth(year, month);
		if(day > monthDays) day = 1;
		// Day wraps within the month: going below 1 in February 2001 gives 28.
		if(day < 1) day = monthDays;
		
		birthdayValues[0] = day;
		birthdayValues[1] = month;
		birthdayValues[2] = year;

		birthdayDigits[3] = day / 10;
		birthdayDigits[4] = day % 10;
		
		birthdayDigits[0] = month / 10;
		birthdayDigits[1] = month % 10;
		
		// Splits the year back into digits: 1987 gives 1, 9, 8, 7.
		birthdayDigits[6] = year / 1000;
		birthdayDigits[7] = (year % 1000) / 100;
		birthdayDigits[8] = (year % 100) / 10;
		birthdayDigits[9] = year % 10;
	}
	
	public static void drawBirthdayScreen() {
		GameScreen.drawBackground(0);
		
		GameScreens.drawHeader(false, 129, 0);
		
		int labelWidth = 0;
		for(int i=0; i<3; i++) {
			// Panels are sized for the widest of the three labels, so all rows line up.
			labelWidth = Math.max(labelWidth, measureWidth(decodeString(1505+i), 4096));
		}
		
		final int xBorder = 20;
		labelWidth+=4;
		int panelWidth = labelWidth+xBorder+90;
		
		int panelLeft = (320-panelWidth)>>1;
		int valueX = panelLeft+labelWidth+xBorder+45;
		
		for(int i=0; i<3; i++) {
			int yPos = 40+(i*55);
			
			int color = 0;
			if(birthdayField == i) {
				color = birthdayColors[1];
			} else {
				color = birthdayColors[0];
			}
			
			drawPanel(panelLeft, yPos-4, panelWidth, 26, color);
			
			String valueText = ""+birthdayValues[i+0];
			// The month row shows a name from the same string table getDateText uses. This value
			// is 1-based, hence the -1.
			if(i==1) valueText = decodeString(96+birthdayValues[1]-1);
			
			drawText(decodeString(1505+i), panelLeft+4, yPos+2, 4097, 0);
			drawText(valueText, valueX, yPos+1, 20496, 0);
			
			if(birthdayField == i) {
				int arrowsY = 48+(i*55);
				drawSpriteFrame(112, 2, frameCounter, valueX-135, arrowsY);
				drawSpriteFrame(112, 3, frameCounter, valueX+135-80, arrowsY);
			}
		}
		
		GameScreen.drawScrollText();
		
		drawSoftKeys(419, 420);
	}

	public static void initRandomMessage() {
		addWidget(0, 450, 45, 30, 201, false);
		addWidget(275, 450, 45, 30, 202, false);
		widgetTapped = false;
		messageState = 0;
		messageTimer = 0;
		// Picks one of 50 ids from 137 in steps of 2: k 3 gives 143.
		questionId = 137+(MathUtil.randomRange(0, 49)<<1);
		// Never show the same entry twice in a row
		while(lastQuestionId == questionId) {
			questionId = 137+(MathUtil.randomRange(0, 49)<<1);
		}
		lastQuestionId = questionId;
		messageScroll = 0;
		GameScreen.showScrollText(134, 0, 0, 25, 60, 130, 140, 4096, 7);
		hideCursor = true;
	}
}
