package unnamed;

import com.fenroto.client.CondorHeroMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ScriptRunner
{
    public static Vector scriptLines;
    
    private static String currentScript;
    
    public static Vector actors;
    
    public static int lineIndex;
    
    public static int blockEnd;
    
    private static String[] varNames;
    
    public static int varCount;
    
    public static int[] varValues;
    
    public static int runState;
    
    public static DrawInfo[] movers;
    
    private static String nullName;
    
    public static int[] switchValues;
    
    public static BossData bossData;
    
    static
    {
        ScriptRunner.scriptLines = new Vector();
        ScriptRunner.actors = new Vector(30);
        ScriptRunner.varNames = new String[] { "s", "gs", "level",
                "money", "she", "r1", "r2", "r3", "lr", "hight", "choice", "js",
                "mini", "bao1", "bao2", "tishi", "noalpha", "sc1", "sc2",
                "simen1", "simen2", "simen3", "simen4", "zongmen", "jg11",
                "jg12", "jg13", "jg21", "jg22", "jg23", "jg24", "jg31", "jg32",
                "jg33", "jg41", "jg42", "jg43", "lgj", "xr", "xc", "olds",
                "oldpak", "nh", "nz", "lz", "sw", "shanz", "sc3", "turkdisguise",
                "yuwenletter", "drug", "flesh", "qidan1", "qidan2", "qidan3",
                "qidan4", "qidan5", "yebao16", "yebao17", "yebao18", "yebao19", "yebao20",
                "seed", "longxiancao", "skill1", "skill2", "skill3", "skill4", "skill5",
                "greed1", "greed2", "greed3", "greed4", "greed5", 
                "fuse11", "fuse12", "fuse13", "fuse14", "fuse15", "fuse16", "fuse17", "fuse18", "fuse19",
                "fuse20", "fuse21",
                "skill0","skill1","skill2",
                "yebao1", "yebao2", "yebao3", "yebao4", "yebao5", "yebao6", "yebao7",
                "yebao8", "yebao9", "yebao10", "yebao11", "yebao12", "yebao13", "yebao14", "yebao15","mission1"
                 ,"xuantie" ,"qingshe", "qingshecount", "yezhu", "shetishi" ,"xuantietishi" ,"yezhutishi"};
        ScriptRunner.varCount = ScriptRunner.varNames.length;
        ScriptRunner.varValues = new int[ScriptRunner.varNames.length];
        ScriptRunner.nullName = "null";
        ScriptRunner.switchValues = new int[100];
        ScriptRunner.bossData = new BossData();
    }
    
    public final void stepScript()
    {
        if (ScriptRunner.runState == 1)
        {
            if (ScriptRunner.lineIndex < ScriptRunner.scriptLines.size())
            {
                final String newString = (String) ScriptRunner.scriptLines
                        .elementAt(ScriptRunner.lineIndex);
                String s3 = "nothing";
                if (ScriptRunner.lineIndex != 0)
                {
                    s3 = (String) ScriptRunner.scriptLines
                            .elementAt(ScriptRunner.lineIndex - 1);
                }
                // after a loading line, wait until the fade has finished
                if(s3.charAt(0) == 24 && BattleCanvas.fadeStep < 9) {
                	return;
                }
                this.executeLine(newString);
                ++ScriptRunner.lineIndex;
                return;
            }
            ScriptRunner.runState = 0;
            ScriptRunner.scriptLines.removeAllElements();
            ScriptRunner.blockEnd = 0;
            System.gc();
        }
    }
    
    public static boolean loadScript(ResourcePack partyCord,
            final String scptFName)
    {
        ScriptRunner.blockEnd = 0;
        if (!partyCord.contains(scptFName))
        {
            partyCord = BattleCanvas.coPack;
        }
        ScriptRunner.runState = 2;
        if (scptFName == null)
        {
            return false;
        }
        if (scptFName.trim().length() <= 0)
        {
            return false;
        }
        ScriptRunner.currentScript = scptFName;
        final byte[] array = partyCord.getBytes(scptFName);
        final ByteArrayInputStream in = new ByteArrayInputStream(array);
        final DataInputStream in2 = new DataInputStream(in);
        ScriptRunner.scriptLines.removeAllElements();
        ScriptRunner.lineIndex = 0;
        try
        {
            while (true)
            {
                final String s = in2.readUTF();
                ScriptRunner.scriptLines.addElement(s);
                if ((s.charAt(0) == '\u0004' || s.charAt(0) == '\u0019')
                        && ScriptRunner.blockEnd == 0)
                {
                    ScriptRunner.blockEnd = ScriptRunner.scriptLines.size();
                }
            }
        }
        catch (EOFException ex)
        {
        }
        catch (IOException ex2)
        {
            ex2.printStackTrace();
        }
        if (ScriptRunner.blockEnd == 0)
        {
            ScriptRunner.blockEnd = ScriptRunner.scriptLines.size();
        }
        ScriptRunner.runState = 1;
        return true;
    }
    
    // skips forward to the next "Q" line
    private static void skipToEnd()
    {
        for (int j = ScriptRunner.lineIndex; j < ScriptRunner.scriptLines
                .size(); ++j)
        {
            final String s = (String) ScriptRunner.scriptLines.elementAt(j);
            if (s.compareTo(String.valueOf('Q')) == 0)
            {
                return;
            }
            ++ScriptRunner.lineIndex;
        }
    }
    
    private void executeLine(final String scptLine)
    {
        if (scptLine.charAt(scptLine.length() - 1) == ':')
        {
            return;
        }
        switch (scptLine.charAt(0))
        {
            case '\0':
            {
                this.placeBuilding(this.getIntArg(scptLine, 1),
                        this.getIntArg(scptLine, 2));
                return;
            }
            case '\u0001':
            {
                int count = 1;
                int choice = 0;
                while (this.getBoolArg(scptLine, 1 + count * 3))
                {
                    ++count;
                }
                if (count != 0)
                {
                    choice = (GameState.random.nextInt() >>> 1) % count;
                }
                this.showDialogAt(this.getArg(scptLine, 1),
                        this.getArg(scptLine, 2 + choice * 3),
                        this.getIntArg(scptLine, 3 + choice * 3));
                BattleCanvas.speakerId = findActorId(this.getArg(scptLine, 1));
                BattleCanvas.speakerType = this.getActor(BattleCanvas.speakerId).typeIndex;
                BattleCanvas.speakerMode = this.getIntArg(scptLine, 3 + choice * 3);
                return;
            }
            case '\u0002':
            {
                CondorHeroMidlet.mainCanvas.setAction(this.getIntArg(scptLine, 1));
                return;
            }
            case '\u0003':
            {
                this.enterMap(this.getArg(scptLine, 1), this.getArg(scptLine, 2));
                return;
            }
            case '\u0004':
            {
                final String text = this.getArg(scptLine, 1);
                if (DrawUtil.wrapText(text, 180).length * Fonts.lineHeight > 240)
                {
                    showMessage(text);
                    return;
                }
                final int n2 = this.getIntArg(scptLine, 2);
                queueText(this.getArg(scptLine, 1), n2,
                        this.getBoolArg(scptLine, 3), this.getBoolArg(scptLine, 4));
                return;
            }
            case '\u0006':
            {
                BattleCanvas.heroName = BattleCanvas.pendingMessage;
                ScriptRunner.runState = 0;
                final String scptFName = this.getArg(scptLine, 1);
                if (scptFName.equals("olds"))
                {
                    loadScript(BattleCanvas.currentScript,
                            "/" + getVar("olds") + ".s");
                }
                else
                {
                    loadScript(BattleCanvas.currentScript, scptFName);
                }
                ScriptRunner.lineIndex = -1;
                return;
            }
            case '\b':
            {
                final String[] operators = { "+", "-", "*", "/", "%" };
                final String expr = scptLine.substring(1, scptLine.length());
                final int varIndex = indexOfVar(splitArg(expr, 1, "=").trim());
                final int eqIndex = expr.indexOf('=');
                int opIndex = 0;
                int op = -1;
                for (int i = 0; i < operators.length; ++i)
                {
                    if ((opIndex = expr.indexOf(operators[i])) >= 0)
                    {
                        op = i;
                        break;
                    }
                }
                if (op >= 0)
                {
                    final String left = expr.substring(eqIndex + 1, opIndex).trim();
                    final String right = expr.substring(opIndex + 1, expr.length()).trim();
                    int leftValue = getVar(left);
                    if (leftValue == 0)
                    {
                        leftValue = parseIntOrZero(left);
                    }
                    int rightValue = getVar(right);
                    if (rightValue == 0)
                    {
                        rightValue = parseIntOrZero(right);
                    }
                    int result = 0;
                    switch (op)
                    {
                        case 0:
                            result = leftValue + rightValue;
                            break;
                        case 1:
                            result = leftValue - rightValue;
                            break;
                        case 2:
                            result = leftValue * rightValue;
                            break;
                        case 3:
                            if (rightValue != 0)
                            {
                                result = leftValue / rightValue;
                            }
                            break;
                        case 4:
                            result = leftValue % rightValue;
                            break;
                        default:
                            break;
                    }
                    setVar(ScriptRunner.varNames[varIndex], result);
                    return;
                }
                final String valueText = expr.substring(eqIndex + 1, expr.length()).trim();
                if (indexOfVar(valueText) >= 0)
                {
                    setVar(ScriptRunner.varNames[varIndex], getVar(valueText));
                    return;
                }
                setVar(ScriptRunner.varNames[varIndex], parseIntOrZero(valueText));
                return;
            }
            case '\t':
            {
                final int label = this.getIntArg(scptLine, 2);
                if (!this.evalCondition(this.getArg(scptLine, 1)))
                {
                    // skip forward to the matching "1" / "1<label>" line
                    for (int j = ScriptRunner.lineIndex; j < ScriptRunner.scriptLines
                            .size(); ++j)
                    {
                        final String s = (String) ScriptRunner.scriptLines.elementAt(j);
                        if (label == 0 && s.compareTo(String.valueOf('1')) == 0
                                || label > 0 && s.compareTo(String.valueOf('1') + label) == 0)
                        {
                            return;
                        }
                        ++ScriptRunner.lineIndex;
                    }
                    return;
                }
                return;
            }
            case '\u000b':
            {
                ScriptRunner.runState = 0;
                ScriptRunner.lineIndex = ScriptRunner.scriptLines.size();
                return;
            }
            case '\f':
            {
                this.spawnActor(this.getIntArg(scptLine, 1),
                        parseDirection(this.getArg(scptLine, 2).toLowerCase()),
                        this.getIntArg(scptLine, 3), this.getIntArg(scptLine, 4),
                        this.getBoolArg(scptLine, 5), this.getBoolArg(scptLine, 6),
                        this.getArg(scptLine, 7), this.getIntArg(scptLine, 8),
                        this.getIntArg(scptLine, 9), false);
                return;
            }
            case '\r':
            {
                startBattle(this.getIntArg(scptLine, 1), this.getIntArg(scptLine, 2),
                        this.getIntArg(scptLine, 3));
                return;
            }
            case '\u000e':
            {
                GameState.heroUnit.setFacingDirection(parseDirection(this.getArg(scptLine, 1).toLowerCase()));
                GameState.positionHistory[0][2] = GameState.heroUnit.facingDirection;
                for (int i = GameState.positionHistory.length - 1; i > 0; --i)
                {
                    GameState.positionHistory[i][2] = GameState.positionHistory[0][2];
                }
                return;
            }
            case '\u000f':
            {
                GameState.tileMap.fillTiles(this.getIntArg(scptLine, 1),
                        this.getIntArg(scptLine, 2), this.getIntArg(scptLine, 3),
                        this.getIntArg(scptLine, 4), this.getIntArg(scptLine, 5));
                return;
            }
            case '\u0010':
            {
                BattleCanvas.money += this.getIntArg(scptLine, 1);
                setVar("money", BattleCanvas.money);
                return;
            }
            case '\u0011':
            {
                this.getActor(findActorId(this.getArg(scptLine, 1))).facingDirection =
                        (byte) parseDirection(this.getArg(scptLine, 2).toLowerCase());
                return;
            }
            case '\u0017':
            {
                final int id6 = findActorId(this.getArg(scptLine, 1));
                final boolean flag = this.getBoolArg(scptLine, 2);
                this.getActor(id6).hidden = flag;
                return;
            }
            case '\u0018':
            {
                showLoading(this.getArg(scptLine, 1));
                return;
            }
            case '\u0019':
            {
                endBattle();
                return;
            }
            case '\u001b':
            {
                BattleCanvas.choiceCount = 2;
                BattleCanvas.choiceTitle = this.getArg(scptLine, 1);
                BattleCanvas.actionLabels[0] = this.getArg(scptLine, 2);
                BattleCanvas.actionLabels[1] = this.getArg(scptLine, 3);
                BattleCanvas.actionLabels[2] = this.getArg(scptLine, 4);
                if (BattleCanvas.actionLabels[2] != null && !BattleCanvas.actionLabels[2].equals(""))
                {
                    BattleCanvas.choiceCount++;
                }
                BattleCanvas.actionLabels[3] = this.getArg(scptLine, 5);
                if (BattleCanvas.actionLabels[3] != null && !BattleCanvas.actionLabels[3].equals(""))
                {
                    BattleCanvas.choiceCount++;
                }
                BattleCanvas.actionLabels[4] = this.getArg(scptLine, 6);
                if (BattleCanvas.actionLabels[4] != null && !BattleCanvas.actionLabels[4].equals(""))
                {
                    BattleCanvas.choiceCount++;
                }
                CondorHeroMidlet.mainCanvas.initMenu();
                return;
            }
            case '\u001c':
            {
                GameState.tileMap.setTileFlag(this.getIntArg(scptLine, 1),
                        this.getIntArg(scptLine, 2), this.getBoolArg(scptLine, 3));
                return;
            }
            case '\u001d':
            {
                BattleCanvas.nextState = 16;
                final String curString = this.getArg(scptLine, 1);
                if (curString.equals("oldpak"))
                {
                    loadMap("/" + getVar("oldpak") + ".pak");
                    return;
                }
                loadMap(curString);
                return;
            }
            case '\u001e':
            {
                this.learnSkill((byte) this.getIntArg(scptLine, 1),
                        (byte) this.getIntArg(scptLine, 2), this.getBoolArg(scptLine, 3));
                return;
            }
            case '\u001f':
            {
                this.addItem(
                        (byte) this.getIntArg(scptLine, 1),
                        this.getBoolArg(scptLine, 2));
                return;
            }
            case '"':
            {
                BattleCanvas.listValues = new int[this.getIntArg(scptLine, 1)];
                for (int i = 0; i < BattleCanvas.listValues.length; ++i)
                {
                    BattleCanvas.listValues[i] = this.getIntArg(scptLine, i + 2);
                }
                CondorHeroMidlet.mainCanvas.openTradeMenu();
                return;
            }
            case '$':
            {
                final String windowName = this.getArg(scptLine, 1);
                GameState.backgroundMusic.setMusic(windowName);
                return;
            }
            case '%':
            {
                for (int i = 0; i < BattleCanvas.activeUnits.size(); ++i)
                {
                    final int id5 = ((Unit) BattleCanvas.activeUnits.elementAt(i)).typeIndex;
                    BattleCanvas.expNextArray[id5] = BattleCanvas.expArray[id5] =
                            BattleCanvas.expNextArray[id5] + BattleCanvas.expForNextLevel(id5);
                    if (BattleCanvas.hpValues[id5] < 50)
                    {
                        this.levelUpUnit(id5);
                    }
                }
                return;
            }
            case '&':
            {
                for (int i = 0; i < 4; ++i)
                {
                    BattleCanvas.hpCurrent[i] = BattleCanvas.hpMax[i];
                    BattleCanvas.mpCurrent[i] = BattleCanvas.mpMax[i];
                }
                for (int i = 0; i < BattleCanvas.activeUnits.size(); ++i)
                {
                    ((Unit) BattleCanvas.activeUnits.elementAt(i)).dead = false;
                }
                return;
            }
            case '\'':
            {
                int n2 = this.getIntArg(scptLine, 1);
                if (n2 <= 0)
                {
                    n2 = 1000;
                }
                this.showText("", n2, false);
                return;
            }
            case '(':
            {
                final String typeName = this.getArg(scptLine, 1);
                final int actorId = findActorId(typeName);
                this.removeActor(actorId);
                return;
            }
            case '+':
                break;
            case ',':
            {
                for (int i = 0; i < BattleCanvas.activeUnits.size(); ++i)
                {
                    final int id4 = ((Unit) BattleCanvas.activeUnits.elementAt(i)).typeIndex;
                    BattleCanvas.hpCurrent[id4] -= BattleCanvas.hpMax[id4] / 10;
                    if (BattleCanvas.hpCurrent[id4] < 1)
                    {
                        BattleCanvas.hpCurrent[id4] = 1;
                    }
                }
                return;
            }
            case '/':
            {
                GameState.backgroundMusic.stopMusic();
                return;
            }
            case '4':
            {
                this.toggleFormation(this.getIntArg(scptLine, 1),
                        this.getBoolArg(scptLine, 2));
                return;
            }
            case '5':
            {
                final int intArg = this.getIntArg(scptLine, 1);
                SharedData.monsterTypes = new int[intArg];
                for (int i = 0; i < intArg; ++i)
                {
                    SharedData.monsterTypes[i] = this.getIntArg(scptLine, i + 2);
                }
                SharedData.lootCount = this.getIntArg(scptLine, intArg + 2);
                SharedData.lootTable = new int[SharedData.lootCount][2];
                for (int i = 0; i < SharedData.lootCount; ++i)
                {
                    SharedData.lootTable[i][0] = this
                            .getIntArg(scptLine, intArg + 2 + (i << 1) + 1);
                    SharedData.lootTable[i][1] = this
                            .getIntArg(scptLine, intArg + 2 + (i << 1) + 2);
                }
                return;
            }
            case '6':
            {
                final boolean battleFlag = this.getBoolArg(scptLine, 1);
                BattleCanvas.waveStart = this.getIntArg(scptLine, 2);
                BattleCanvas.randomRange = this.getIntArg(scptLine, 3);
                if (battleFlag)
                {
                    BattleCanvas.battleFlag = true;
                    BattleCanvas.moving = true;
                    return;
                }
                BattleCanvas.battleFlag = false;
                BattleCanvas.moving = false;
                return;
            }
            case '>':
            {
                BattleCanvas.bossStartFlag = this.getBoolArg(scptLine, 1);
                BattleCanvas.bossStartValue = this.getIntArg(scptLine, 2);
                return;
            }
            case '@':
            {
                BattleCanvas.experience = this.getIntArg(scptLine, 1);
                BattleCanvas.statB = this.getIntArg(scptLine, 2);
                BattleCanvas.statC = this.getIntArg(scptLine, 3);
                BattleCanvas.statD = this.getIntArg(scptLine, 4);
                this.getBoolArg(scptLine, 5);
                return;
            }
            case 'A':
            {
                setFlagB(this.getBoolArg(scptLine, 1));
                return;
            }
            case 'B':
            {
                setLabel(this.getIntArg(scptLine, 1),
                        this.getArg(scptLine, 2));
                return;
            }
            case 'D':
            {
                final int actorSlot = BattleCanvas.activeUnits.size() - 1 + this.getIntArg(scptLine, 1);
                ((Unit) ScriptRunner.actors.elementAt(actorSlot)).facingDirection =
                        (byte) parseDirection(this.getArg(scptLine, 2).toLowerCase());
                ((Unit) ScriptRunner.actors.elementAt(actorSlot)).wanderRange = this.getIntArg(scptLine, 3);
                ((Unit) ScriptRunner.actors.elementAt(actorSlot)).patrolling = this
                        .getBoolArg(scptLine, 4);
                return;
            }
            case 'E':
            {
                final int intX5 = this.getIntArg(scptLine, 1);
                final int intX6 = this.getIntArg(scptLine, 2);
                final boolean nextFlag4 = this.getBoolArg(scptLine, 3);
                final int firstSlot = BattleCanvas.activeUnits.size() - 1 + intX5;
                final int lastSlot = BattleCanvas.activeUnits.size() - 1 + intX6;
                for (int n2 = firstSlot; n2 <= lastSlot; ++n2)
                {
                    ((Unit) ScriptRunner.actors.elementAt(n2)).wanderRange = (nextFlag4 ? 1 : 0);
                }
                return;
            }
            case 'M':
            {
                final boolean flag2 = this.getBoolArg(scptLine, 1);
                final String itemName = this.getArg(scptLine, 2);
                final int intX = this.getIntArg(scptLine, 3);
                final int intX2 = this.getIntArg(scptLine, 4);
                final int intX3 = this.getIntArg(scptLine, 5);
                final int intX4 = this.getIntArg(scptLine, 6);
                final boolean nextFlag = this.getBoolArg(scptLine, 7);
                showPortrait(flag2, itemName, intX, intX2, intX3, intX4,
                        nextFlag);
                return;
            }
            case 'N':
            {
                final int intArg7 = this.getIntArg(scptLine, 1);
                GameState.log("//---587----获得经验值 ---------" + intArg7 + "--------");
                this.addExp(intArg7);
                return;
            }
            case 'O':
            {
                this.setFlag(scptLine);
                return;
            }
            case 'P':
            {
                if (this.getArg(scptLine.substring(1), 1) != null && !this.isFlagEqual(scptLine))
                {
                    skipToEnd();
                    return;
                }
                return;
            }
            case 'S':
            {
                System.out.println("三个BOSS");
                BattleCanvas.escapeAllowed = false;
                BattleCanvas.hasBossSkill = true;
                ScriptRunner.bossData.ids[0] = this.getIntArg(scptLine, 1);
                ScriptRunner.bossData.ids[1] = this.getIntArg(scptLine, 4);
                ScriptRunner.bossData.ids[2] = this.getIntArg(scptLine, 7);
                ScriptRunner.bossData.skillIds[0] = this.getIntArg(scptLine, 2);
                ScriptRunner.bossData.skillIds[1] = this.getIntArg(scptLine, 5);
                ScriptRunner.bossData.skillIds[2] = this.getIntArg(scptLine, 8);
                ScriptRunner.bossData.skillChances[0] = this.getIntArg(scptLine, 3);
                ScriptRunner.bossData.skillChances[1] = this.getIntArg(scptLine, 6);
                ScriptRunner.bossData.skillChances[2] = this.getIntArg(scptLine, 9);
                BattleCanvas.currentMessage = this.getArg(scptLine, 10);
                BattleCanvas.dialogTitle = this.getArg(scptLine, 11);
                BattleCanvas.rewardOverride = this.getIntArg(scptLine, 12);
                ScriptRunner.bossData.hitValues[0] = this.getIntArg(scptLine, 13);
                ScriptRunner.bossData.hitValues[1] = this.getIntArg(scptLine, 15);
                ScriptRunner.bossData.hitValues[2] = this.getIntArg(scptLine, 17);
                ScriptRunner.bossData.attackValues[0] = this.getIntArg(scptLine, 14);
                ScriptRunner.bossData.attackValues[1] = this.getIntArg(scptLine, 16);
                ScriptRunner.bossData.attackValues[2] = this.getIntArg(scptLine, 18);
                startScene(ScriptRunner.bossData.ids);
                return;
            }
            case 'T':
            {
                BattleCanvas.battleTargets[0].hitPower += this
                        .getIntArg(scptLine, 1);
                BattleCanvas.battleTargets[0].turnSpeed += this
                        .getIntArg(scptLine, 2);
                BattleCanvas.battleTargets[0].defense += this.getIntArg(
                        scptLine, 3);
                return;
            }
            case 'U':
            {
                BattleCanvas.escapeAllowed = false;
                BattleCanvas.hasBossSkill = true;
                final int[] bossIds = new int[] { this.getIntArg(scptLine, 1),
                        this.getIntArg(scptLine, 2), this.getIntArg(scptLine, 3) };
                startScene(bossIds);
                this.getIntArg(scptLine, 4);
                BattleCanvas.currentMessage = this.getArg(scptLine, 5);
                BattleCanvas.dialogSpeaker = this.getArg(scptLine, 6);
                BattleCanvas.dialogTitle = this.getArg(scptLine, 7);
                this.getIntArg(scptLine, 8);
                BattleCanvas.rewardOverride = this.getIntArg(scptLine, 9);
                BattleCanvas.cameraX = this.getIntArg(scptLine, 10);
                return;
            }
            case 'V':
            {
                forgetSkill((byte) this.getIntArg(scptLine, 1));
                return;
            }
            case 'W':
            {
                GameState.log("//---------滚屏---------------");
                showMessage(this.getArg(scptLine, 1));
                return;
            }
            case 'X':
            {
                setFlagA(this.getBoolArg(scptLine, 1));
                return;
            }
            case 'Y':
            {
                if (!this.isFlagAtLeast(scptLine))
                {
                    skipToEnd();
                    return;
                }
                return;
            }
            case 'Z':
            {
                if (this.getArg(scptLine, 1) != null && !this.isFlagLess(scptLine))
                {
                    skipToEnd();
                    return;
                }
                return;
            }
            case '[':
            {
                BattleCanvas.animFrame = this.getIntArg(scptLine, 1);
                return;
            }
            case '\\':
            {
                this.consumeItems(this.getArg(scptLine, 1),
                        this.getIntArg(scptLine, 2), this.getIntArg(scptLine, 3),
                        scptLine);
                return;
            }
            case ']':
            {
                decrementItem(this.getIntArg(scptLine, 1));
                return;
            }
            case '^':
            {
                this.levelUpTimes(this.getIntArg(scptLine, 1),
                        this.getIntArg(scptLine, 2));
                return;
            }
            case '_':
            {
                resetUnit(this.getIntArg(scptLine, 1));
                return;
            }
            case '`':
            {
                boolean b2 = false;
                for (int n3 = countArgs(scptLine), n4 = 0; n4 < n3; ++n4)
                {
                    if (ScriptRunner.nullName.equals(this
                            .getArg(scptLine, n4 + 1)))
                    {
                        b2 = true;
                        break;
                    }
                }
                if (b2)
                {
                    skipToEnd();
                    return;
                }
                return;
            }
            case 'a':
            {
                final boolean hasMap = this.getBoolArg(scptLine, 1);
                setHasMap(hasMap);
                return;
            }
            case 'b':
            {
                final String actorId4 = this.getArg(scptLine, 1);
                int int3 = 0;
                for (int n15 = 0; n15 < ScriptRunner.actors.size(); ++n15)
                {
                    if (((Unit) ScriptRunner.actors.elementAt(n15)).typeName
                            .equals(actorId4))
                    {
                        int3 = n15;
                        break;
                    }
                }
                setActorDamage(int3, this.getIntArg(scptLine, 2));
                return;
            }
            case 'c':
            {
                BattleCanvas.effectId = this.getIntArg(scptLine, 1);
                this.getIntArg(scptLine, 2);
                this.getIntArg(scptLine, 3);
                this.getIntArg(scptLine, 4);
                return;
            }
            case 'g':
            {
                this.getBoolArg(scptLine, 1);
                return;
            }
            case 'h':
            {
                final String title = this.getArg(scptLine, 1);
                final int position = this.getIntArg(scptLine, 2);
                final String overText = this.getArg(scptLine, 3);
                applyCost(title, position, overText, this.getIntArg(scptLine, 4));
                return;
            }
            case 'i':
            {
                int count = 0;
                do
                {
                    ++count;
                }
                while (this.getBoolArg(scptLine, count * 5));
                ScriptRunner.movers = new DrawInfo[count];
                for (int int1 = 0; int1 < count; ++int1)
                {
                    if (int1 == 0)
                    {
                        ScriptRunner.movers[int1] = new DrawInfo();
                        ScriptRunner.movers[int1].walkerId = findActorId(this.getArg(
                                scptLine, int1 * 5 + 1));
                        ScriptRunner.movers[int1].walkerType = this.getActor(ScriptRunner.movers[int1].walkerId).typeIndex;
                        this.setUnitTarget(
                                int1,
                                parseDirection(this.getArg(scptLine,
                                        int1 * 5 + 2).toLowerCase()), this
                                        .getIntArg(scptLine, int1 * 5 + 3), this
                                        .getBoolArg(scptLine, int1 * 5 + 4));
                    }
                    else
                    {
                        ScriptRunner.movers[int1] = new DrawInfo();
                        ScriptRunner.movers[int1].walkerId = ScriptRunner.movers[int1 - 1].walkerId + 1;
                        ScriptRunner.movers[int1].walkerType = ScriptRunner.movers[int1 - 1].walkerType;
                        this.setUnitTarget(
                                int1,
                                parseDirection(this.getArg(scptLine,
                                        int1 * 5 + 2).toLowerCase()), this
                                        .getIntArg(scptLine, int1 * 5 + 3), this
                                        .getBoolArg(scptLine, int1 * 5 + 4));
                    }
                }
                return;
            }
            case 'j':
            {
                consumeItem(this.getIntArg(scptLine, 1),
                        this.getIntArg(scptLine, 2));
                return;
            }
            case 'k':
            {
                showForgeMenu();
                return;
            }
            case 'l':
            {
                CondorHeroMidlet.mainCanvas.mode = this.getIntArg(scptLine, 1);
                return;
            }
            case 'm':
            {
                this.getIntArg(scptLine, 1);
                return;
            }
            default:
            {
                return;
            }
        }
        int int1 = 0;
        do
        {
            ++int1;
        }
        while (this.getBoolArg(scptLine, int1 * 5));
        ScriptRunner.movers = new DrawInfo[int1];
        for (int i = 0; i < ScriptRunner.movers.length; ++i)
        {
            ScriptRunner.movers[i] = new DrawInfo();
            ScriptRunner.movers[i].walkerId = findActorId(this.getArg(scptLine,
                    i * 5 + 1));
            ScriptRunner.movers[i].walkerType = this.getActor(ScriptRunner.movers[i].walkerId).typeIndex;
            this.setUnitTarget(i,
                    parseDirection(this.getArg(scptLine, i * 5 + 2)
                            .toLowerCase()), this.getIntArg(scptLine, i
                            * 5 + 3), this.getBoolArg(scptLine, i * 5
                            + 4));
        }
        BattleCanvas.autoPlay = true;
        ScriptRunner.runState = 2;
    }
    
    private static void showForgeMenu()
    {
        GameState.log("显示锻造界面");
        CondorHeroMidlet.mainCanvas.returnToMap(6);
    }
    
    private void addExp(final int n)
    {
        String s = "";
        for (int i = 0; i < BattleCanvas.activeUnits.size(); ++i)
        {
            final Unit obj = (Unit) BattleCanvas.activeUnits.elementAt(i);
            if (!obj.dead)
            {
                final int typeIndex = obj.typeIndex;
                final int n3 = BattleCanvas.hpValues[typeIndex];
                BattleCanvas.expArray[typeIndex] += (long) n;
                while (BattleCanvas.expArray[typeIndex] >= BattleCanvas.expNextArray[typeIndex]
                        + BattleCanvas.expForNextLevel(typeIndex))
                {
                    BattleCanvas.expNextArray[typeIndex] += BattleCanvas.expForNextLevel(typeIndex);
                    this.levelUpUnit(typeIndex);
                }
                if (n3 < BattleCanvas.hpValues[typeIndex])
                {
                    s = s + obj.typeName + "升级至：" + BattleCanvas.hpValues[typeIndex];
                }
            }
            if (i < BattleCanvas.activeUnits.size() - 1 && !s.equals(""))
            {
                s += "\n";
            }
        }
        GameState.log("//----------824----------text----" + s);
        if (!s.equals(""))
        {
            queueText(s, 1000, false, false);
        }
    }
    
    private static void consumeItem(final int n, final int n2)
    {
        if (n < 0)
        {
            return;
        }
        if (BattleCanvas.itemCounts[n] < n2)
        {
            BattleCanvas.itemCounts[n] = 0;
        }
        else
        {
            BattleCanvas.itemCounts[n] -= n2;
        }
        BattleCanvas.recountItems();
    }
    
    private static void setLabel(final int n, final String s)
    {
        Fonts.labels[n] = s;
    }
    
    private void setFlag(final String s)
    {
        final int[] flagRef = parseFlagRef(s);
        ScriptRunner.switchValues[flagRef[1]] = flagRef[0];
    }
    
    private boolean isFlagLess(final String s)
    {
        if (BattleCanvas.isTampered0())
        {
            return false;
        }
        final int[] flagRef = parseFlagRef(s);
        return ScriptRunner.switchValues[flagRef[1]] < flagRef[0];
    }
    
    private boolean isFlagAtLeast(final String s)
    {
        final int[] flagRef = parseFlagRef(s);
        return ScriptRunner.switchValues[flagRef[1]] >= flagRef[0];
    }
    
    private boolean isFlagEqual(final String s)
    {
        final int[] flagRef = parseFlagRef(s);
        return flagRef[0] == ScriptRunner.switchValues[flagRef[1]];
    }
    
    private static int[] parseFlagRef(final String s)
    {
        final int[] array = new int[2];
        String substring = s.substring(1);
        final int indexOf = substring.indexOf("_");
        final int int1 = Integer.parseInt(substring.substring(0, indexOf));
        substring = substring.substring(indexOf + 1);
        final int index = substring.indexOf(",");
        final int int2 = Integer.parseInt(substring.substring(index + 1,
                substring.indexOf("_")));
        array[0] = int1;
        array[1] = int2;
        return array;
    }
    
    private static void applyCost(final String dialogName,
            final int actorIndex, final String overText, final int mode)
    {
        GameState.heroWalking = false;
        BattleCanvas.inputLocked = false;
        BattleCanvas.lastSkill = 0;
        BattleCanvas.pageState = 0;
        BattleCanvas.pageIndex = 0;
        BattleCanvas.dialogDone = false;
        BattleCanvas.title = dialogName;
        if (BattleCanvas.hudImage == null && actorIndex != -1)
        {
            if (actorIndex == 0)
            {
                BattleCanvas.hudImage = DrawUtil.loadImage("/head/say0.png");
            }
            else if (actorIndex == 1)
            {
                BattleCanvas.hudImage = DrawUtil.loadImage("/head/say1.png");
            }
            else if (actorIndex == 2)
            {
                BattleCanvas.hudImage = DrawUtil.loadImage("/head/say2.png");
            }
            else if (actorIndex == 3)
            {
                BattleCanvas.hudImage = DrawUtil.loadImage("/head/say3.png");
            }
        }
        BattleCanvas.hints = DrawUtil.wrapText(overText, 190);
        if (mode >= 0)
        {
            BattleCanvas.nextState = 8;
        }
        else
        {
            BattleCanvas.autoMode = false;
            BattleCanvas.nextState = 9;
        }
        ScriptRunner.runState = 2;
    }
    
    private void placeBuilding(final int n, final int n2)
    {
        final int n3 = n * GameState.tileMap.tileWidth;
        final int n4 = n2 * GameState.tileMap.tileHeight;
        for (int i = 0; i < 16; ++i)
        {
            GameState.positionHistory[i][0] = n3;
            GameState.positionHistory[i][1] = n4;
            GameState.positionHistory[i][2] = GameState.heroUnit.facingDirection;
        }
        GameState.heroUnit.posX = n3;
        GameState.heroUnit.posY = n4;
        GameState.mapOffsetY = 0;
        GameState.mapOffsetX = 0;
        GameState.heroUnit.reset();
        int n5;
        for (n5 = GameState.heroUnit.posX; n5 < n * GameState.tileMap.tileWidth; n5 += GameState.heroUnit.moveStep)
        {
            this.moveCamera(2);
            pushPosition();
        }
        int n6;
        for (n6 = GameState.heroUnit.posY; n6 < n2 * GameState.tileMap.tileHeight; n6 += GameState.heroUnit.moveStep)
        {
            this.moveCamera(1);
            pushPosition();
        }
        GameState.positionHistory[0][0] = GameState.heroUnit.posX;
        GameState.positionHistory[0][1] = GameState.heroUnit.posY;
        GameState.positionHistory[0][2] = GameState.heroUnit.facingDirection;
        for (int i = GameState.positionHistory.length - 1; i > 0; --i)
        {
            GameState.positionHistory[i][0] = GameState.positionHistory[0][0];
            GameState.positionHistory[i][1] = GameState.positionHistory[0][1];
            GameState.positionHistory[i][2] = GameState.positionHistory[0][2];
        }
        GameState.tileMap.dirty = true;
    }
    
    public final void moveCamera(final int n)
    {
        boolean b = true;
        final int n2 = GameState.heroUnit.offsetX + GameState.heroUnit.spriteWidth / 2;
        final int n3 = GameState.heroUnit.offsetY + GameState.heroUnit.spriteHeight / 2;
        if (n == 2)
        {
            if (n2 < 120)
            {
                b = false;
            }
            else
            {
                b = true;
            }
        }
        else if (n == -2)
        {
            if (n2 > 120)
            {
                b = false;
            }
            else
            {
                b = true;
            }
        }
        else if (n == 1)
        {
            if (n3 < 160)
            {
                b = false;
            }
            else
            {
                b = true;
            }
        }
        else if (n == -1)
        {
            if (n3 > 160)
            {
                b = false;
            }
            else
            {
                b = true;
            }
        }
        if (b)
        {
            boolean b2 = true;
            final int moveStep = GameState.heroUnit.moveStep;
            switch (n)
            {
                case 2:
                {
                    if (GameState.mapOffsetX - moveStep > 240
                            - GameState.tileMap.pixelWidth)
                    {
                        GameState.mapOffsetX -= moveStep;
                        b2 = true;
                        break;
                    }
                    if (GameState.tileMap.pixelWidth > 240
                            && 240 - GameState.mapOffsetX != GameState.tileMap.pixelWidth)
                    {
                        GameState.mapOffsetX -= GameState.tileMap.pixelWidth - 240
                                + GameState.mapOffsetX;
                        b2 = true;
                        break;
                    }
                    b2 = false;
                    break;
                }
                case -2:
                {
                    if (GameState.mapOffsetX + moveStep <= 0)
                    {
                        GameState.mapOffsetX += moveStep;
                        b2 = true;
                        break;
                    }
                    if (GameState.tileMap.pixelWidth > 240
                            && GameState.mapOffsetX != 0)
                    {
                        GameState.mapOffsetX -= GameState.mapOffsetX;
                        b2 = true;
                        break;
                    }
                    b2 = false;
                    break;
                }
                case 1:
                {
                    if (GameState.mapOffsetY - moveStep > 320
                            - GameState.tileMap.pixelHeight)
                    {
                        GameState.mapOffsetY -= moveStep;
                        b2 = true;
                        break;
                    }
                    if (GameState.tileMap.pixelHeight > 320
                            && 320 - GameState.mapOffsetY != GameState.tileMap.pixelHeight)
                    {
                        GameState.mapOffsetY -= GameState.tileMap.pixelHeight - 320
                                + GameState.mapOffsetY;
                        b2 = true;
                        break;
                    }
                    b2 = false;
                    break;
                }
                case -1:
                {
                    if (GameState.mapOffsetY + moveStep <= 0)
                    {
                        GameState.mapOffsetY += moveStep;
                        b2 = true;
                        break;
                    }
                    if (GameState.tileMap.pixelHeight > 320 && GameState.mapOffsetY != 0)
                    {
                        GameState.mapOffsetY -= GameState.mapOffsetY;
                        b2 = true;
                        break;
                    }
                    b2 = false;
                    break;
                }
                default:
                {
                    b2 = true;
                    break;
                }
            }
            if (b2)
            {
                GameState.heroUnit.step(n);
            }
            else
            {
                GameState.heroUnit.moveDirection(n, 0, 0, 240, 320);
            }
        }
        else
        {
            GameState.heroUnit.moveDirection(n, 0, 0, 240, 320);
        }
    }
    
    public static void pushPosition()
    {
        for (int i = GameState.positionHistory.length - 1; i > 0; --i)
        {
            GameState.positionHistory[i][0] = GameState.positionHistory[i - 1][0];
            GameState.positionHistory[i][1] = GameState.positionHistory[i - 1][1];
            GameState.positionHistory[i][2] = GameState.positionHistory[i - 1][2];
        }
        GameState.positionHistory[0][0] = GameState.heroUnit.posX;
        GameState.positionHistory[0][1] = GameState.heroUnit.posY;
        GameState.positionHistory[0][2] = GameState.heroUnit.facingDirection;
    }
    
    private void showDialogAt(final String n, final String s, final int n2)
    {
        GameState.heroWalking = false;
        BattleCanvas.inputLocked = false;
        BattleCanvas.lastSkill = 0;
        BattleCanvas.pageState = 0;
        BattleCanvas.pageIndex = 0;
        BattleCanvas.dialogDone = false;
        BattleCanvas.title = n;
        final int actorId = findActorId(n);
        final Unit unit = this.getActor(actorId);
        if (BattleCanvas.hudImage == null)
        {
            if (unit.typeIndex == 0)
            {
                BattleCanvas.hudImage = DrawUtil.loadImage("/head/say0.png");
            }
            else if (unit.typeIndex == 1)
            {
                BattleCanvas.hudImage = DrawUtil.loadImage("/head/say1.png");
            }
            else if (unit.typeIndex == 2)
            {
                BattleCanvas.hudImage = DrawUtil.loadImage("/head/say2.png");
            }
            else if (unit.typeIndex == 3)
            {
                BattleCanvas.hudImage = DrawUtil.loadImage("/head/say3.png");
            }
        }
        BattleCanvas.hints = DrawUtil.wrapText(s, 190);
        if (n2 >= 0)
        {
            BattleCanvas.nextState = 8;
        }
        else
        {
            BattleCanvas.autoMode = false;
            BattleCanvas.nextState = 9;
        }
        ScriptRunner.runState = 2;
    }
    
    public final void showText(final String s, final int n, final boolean b)
    {
        queueText(s, n, false, false);
    }
    
    private static void queueText(final String overText, final int n,
            final boolean b, final boolean b2)
    {
        final MessageRequest messageRequest = new MessageRequest(overText, n,
                b, b2);
        if (BattleCanvas.activeMenu == null)
        {
            messageRequest.show();
            return;
        }
        BattleCanvas.actionQueue.addElement(messageRequest);
    }
    
    private Unit spawnActor(final int typeIndex, final int dirY,
            final int tileCol, final int tileRow, final boolean needsRedraw,
            final boolean canAct, final String displayName,
            final int offsetX, final int offsetY, final boolean b)
    {
        BattleCanvas.nextUnitId++;
        ScriptRunner.runState = 2;
        final Unit unit = new Unit(typeIndex,BattleCanvas.nextUnitId);
        unit.setFacingDirection(dirY);
        unit.active = true;
        unit.inParty = needsRedraw;
        unit.canAct = canAct;
        unit.displayName = displayName;
        unit.posX = tileCol * GameState.tileMap.tileWidth + offsetX;
        unit.posY = tileRow * GameState.tileMap.tileHeight + offsetY;
        if (BattleCanvas.loadedFromSave
                && (unit.contains(BattleCanvas.savedDirX + GameState.heroUnit.hitX, BattleCanvas.savedDirY + GameState.heroUnit.hitY)
                        || unit.contains(BattleCanvas.savedDirX + GameState.heroUnit.hitX,
                                BattleCanvas.savedDirY + GameState.heroUnit.hitY + GameState.heroUnit.hitH)
                        || unit.contains(BattleCanvas.savedDirX + GameState.heroUnit.hitX + GameState.heroUnit.hitW,
                                BattleCanvas.savedDirY + GameState.heroUnit.hitY + GameState.heroUnit.hitH) || unit
                        .contains(BattleCanvas.savedDirX + GameState.heroUnit.hitX + GameState.heroUnit.hitW, BattleCanvas.savedDirY
                                + GameState.heroUnit.hitY)))
        {
            unit.posY += GameState.tileMap.tileHeight;
            if (!this.canMoveTo(unit))
            {
                unit.posY -= GameState.tileMap.tileHeight << 1;
            }
            if (!this.canMoveTo(unit))
            {
                unit.posX += GameState.tileMap.tileWidth;
            }
            if (!this.canMoveTo(unit))
            {
                unit.posX -= GameState.tileMap.tileWidth << 1;
            }
        }
        if (needsRedraw)
        {
            if (typeIndex == 1)
            {
                if (getVar("R1") == 0)
                {
                    setVar("R1", 1);
                }
            }
            else if (typeIndex == 2)
            {
                if (getVar("R2") == 0)
                {
                    setVar("R2", 1);
                }
            }
            else if (typeIndex == 3)
            {
                if (getVar("R3") == 0)
                {
                    setVar("R3", 1);
                }
            }
        }
        unit.setFacingDirection(dirY);
        ScriptRunner.actors.addElement(unit);
        if (unit.inParty)
        {
            BattleCanvas.activeUnits.addElement(unit);
        }
        ScriptRunner.runState = 1;
        return unit;
    }
    
    private static void startBattle(final int offsetX, final int offsetY,
            final int scrollStep)
    {
        GameState.heroWalking = false;
        BattleCanvas.inputLocked = true;
        BattleCanvas.offsetX = offsetX;
        BattleCanvas.offsetY = offsetY;
        BattleCanvas.scrollStep = scrollStep;
        BattleCanvas.nextState = 11;
        ScriptRunner.runState = 2;
    }
    
    private static void showLoading(final String lastMessage)
    {
        BattleCanvas.nextState = 16;
        BattleCanvas.inputLocked = false;
        if (GameState.heroUnit != null)
        {
            GameState.heroUnit.walkDirection = -1;
        }
        BattleCanvas.lastMessage = lastMessage;
        BattleCanvas.tickCount = 0;
        BattleCanvas.splashImage = DrawUtil.loadImage("/menu/loading.png");
        BattleCanvas.barImage = DrawUtil.loadImage("/menu/loading_block.png");
    }
    
    private static void endBattle()
    {
        if (BattleCanvas.loadedFromSave)
        {
            BattleCanvas.loadedFromSave = false;
            GameState.mapOffsetX = BattleCanvas.savedX;
            GameState.mapOffsetY = BattleCanvas.savedY;
            GameState.heroUnit.posX = BattleCanvas.savedDirX;
            GameState.heroUnit.posY = BattleCanvas.savedDirY;
            GameState.heroUnit.offsetX = BattleCanvas.savedWidth;
            GameState.heroUnit.offsetY = BattleCanvas.savedHeight;
            GameState.heroUnit.facingDirection = BattleCanvas.savedDir;
            for (int i = 0; i < BattleCanvas.activeUnits.size(); ++i)
            {
                if (BattleCanvas.hpCurrent[((Unit) BattleCanvas.activeUnits.elementAt(i)).typeIndex] <= 0)
                {
                    ((Unit) BattleCanvas.activeUnits.elementAt(i)).dead = true;
                }
            }
            CondorHeroMidlet.mainCanvas.resumeMap();
        }
        BattleCanvas.splashImage = null;
        BattleCanvas.barImage = null;
        if (getVar("R1") == 1)
        {
            setVar("R1", 2);
        }
        if (getVar("R2") == 1)
        {
            setVar("R2", 2);
        }
        if (getVar("R3") == 1)
        {
            setVar("R3", 2);
        }
        BattleCanvas.nextState = 18;
        BattleCanvas.fadeStep = 0;
    }
    
    private static boolean loadMap(final String message)
    {
        BattleCanvas.pendingMessage = message;
        if (BattleCanvas.lastMapPath.compareTo(message) == 0)
        {
            return true;
        }
        clearActors();
        BattleCanvas.currentScript = null;
        System.gc();
        BattleCanvas.lastMapPath = message;
        BattleCanvas.currentScript = new ResourcePack(message);
        ScriptRunner.runState = 1;
        return true;
    }
    
    private void learnSkill(final byte index, final byte b, final boolean b2)
    {
    	int int1 = BattleCanvas.itemFlags[index];
    	++int1;
        if (int1 < BattleCanvas.descArray[index].length)
        {
            BattleCanvas.descArray[index][int1] = b;
            BattleCanvas.itemFlags[index]++;
        }
        if (b2)
        {
            final String s = new StringBuffer().append(BattleCanvas.dataBank.names[index]).append("领悟了").append("[").append(BattleCanvas.skillTable.names[b]).append("]。").toString();
            queueText(s, 500, false, false);
        }
    }
    
    public final void addItem(final int n, final boolean b)
    {
        if (n >= 0 && n < BattleCanvas.itemCounts.length)
        {
            if (BattleCanvas.itemCounts[n] < 99)
            {
                BattleCanvas.itemCounts[n]++;
            }
            if (b)
            {
                final String details = "得到：" + BattleCanvas.itemTable.names[n];
                queueText(details, 2000, false, false);
            }
        }
    }
    
    private void consumeItems(final String s, final int n, final int n2,
            final String s2)
    {
        if (BattleCanvas.isTampered8())
        {
            return;
        }
        final int[] array = new int[n2];
        boolean b = true;
        for (int i = 0; i < n2; ++i)
        {
            array[i] = this.getIntArg(s2, i + 4);
        }
        BattleCanvas.recountItems();
        for (int i = 0; i < n2; ++i)
        {
            --BattleCanvas.itemCountsView[array[i]];
            if (BattleCanvas.itemCountsView[array[i]] < 0)
            {
                b = false;
            }
        }
        if (b)
        {
            this.addItem(n, false);
            for (int i = 0; i < n2; ++i)
            {
                --BattleCanvas.itemCounts[array[i]];
            }
            setVar(s, 1);
            return;
        }
        setVar(s, 0);
    }
    
    private static void decrementItem(final int n)
    {
        --BattleCanvas.itemCounts[n];
        if (BattleCanvas.itemCounts[n] < 0)
        {
            BattleCanvas.itemCounts[n] = 0;
        }
    }
    
    private void levelUpTimes(final int n, final int n2)
    {
        for (int i = 0; i < n2; ++i)
        {
            this.levelUpUnit(n);
        }
    }
    
    private static void resetUnit(final int n24)
    {
        BattleCanvas.expArray[n24] = 0L;
        BattleCanvas.expNextArray[n24] = 0L;
        BattleCanvas.expTotalArray[n24] = 0L;
        BattleCanvas.hpValues[n24] = 1;
        BattleCanvas.hpCurrent[n24] = BattleCanvas.dataBank.startHp[n24];
        BattleCanvas.hpMax[n24] = BattleCanvas.hpCurrent[n24];
        BattleCanvas.mpCurrent[n24] = BattleCanvas.dataBank.startMp[n24];
        BattleCanvas.mpMax[n24] = BattleCanvas.mpCurrent[n24];
        BattleCanvas.attackArray[n24] = BattleCanvas.dataBank.startTurnSpeed[n24];
        BattleCanvas.defB[n24] = BattleCanvas.dataBank.startUnusedStat[n24];
        BattleCanvas.atkTimers[n24] = BattleCanvas.dataBank.startAttackValue[n24];
        BattleCanvas.baseMp[n24] = BattleCanvas.dataBank.startDefenseValue[n24];
        for (int j = 0; j < 20; ++j)
        {
            BattleCanvas.descArray[n24][j] = -1;
        }
        BattleCanvas.itemFlags[n24] = -1;
        BattleCanvas.goldValues[n24] = 0;
        BattleCanvas.defenseBuffTimer[n24] = 0;
        BattleCanvas.attackBuffTimer[n24] = 0;
    }
    
    public final void levelUpUnit(final int id)
    {
        BattleCanvas.expTotalArray[id] = BattleCanvas.expForNextLevel(id);
        BattleCanvas.hpValues[id]++;
        setVar("level", BattleCanvas.hpValues[0]);
        // growth percentages for hp, mp, speed and agility
        final int[] array = new int[4];
        switch (id)
        {
            case 0:
            {
                array[0] = 108;
                array[1] = 108;
                array[2] = 110;
                array[3] = 108;
                break;
            }
            case 1:
            {
                array[0] = 108;
                array[1] = 108;
                array[2] = 110;
                array[3] = 108;
                break;
            }
            case 2:
            {
                array[0] = 108;
                array[1] = 108;
                array[2] = 110;
                array[3] = 108;
                break;
            }
            case 3:
            {
                array[0] = 108;
                array[1] = 108;
                array[2] = 110;
                array[3] = 108;
                break;
            }
            default:
            {
                break;
            }
        }
        for (int i = 0; i < 4; ++i)
        {
            BattleCanvas.applyItemStats(id,BattleCanvas.mapCells[id][i], -1);
        }
        BattleCanvas.hpMax[id] = BattleCanvas.hpMax[id] * array[0] / 100;
        BattleCanvas.mpMax[id] = BattleCanvas.mpMax[id] * array[1] / 100;
        BattleCanvas.atkTimers[id] = BattleCanvas.atkTimers[id] * array[2] / 100;
        BattleCanvas.baseMp[id] = BattleCanvas.baseMp[id] * array[3] / 100;
        for (int i = 0; i < 4; ++i)
        {
            BattleCanvas.applyItemStats(id,BattleCanvas.mapCells[id][i], 1);
        }
        for (int i = 0; i < BattleCanvas.activeUnits.size(); ++i)
        {
            if (((Unit) BattleCanvas.activeUnits.elementAt(i)).typeIndex != id)
            {
                continue;
            }
            if (((Unit) BattleCanvas.activeUnits.elementAt(i)).dead)
            {
                return;
            }
            BattleCanvas.hpCurrent[id] = BattleCanvas.hpMax[id];
            BattleCanvas.mpCurrent[id] = BattleCanvas.mpMax[id];
            return;
        }
    }
    
    private void removeActor(int actorIndexBase)
    {
        BattleCanvas.cellId = -1;
        final int indexOfActor = ActorIndex(actorIndexBase);
        if (indexOfActor < 0)
        {
            return;
        }
        BattleCanvas.logMessage(((Unit) ScriptRunner.actors.elementAt(indexOfActor)).spriteName);
        ((Unit) ScriptRunner.actors.elementAt(indexOfActor)).map.release();
        ((Unit) ScriptRunner.actors.elementAt(indexOfActor)).map = null;
        ScriptRunner.actors.removeElementAt(indexOfActor);
    }
    
    private void setUnitTarget(int index, final int n, final int n2,
            final boolean b)
    {
        if (BattleCanvas.isTampered8())
        {
            return;
        }
        ScriptRunner.movers[index].skipMove = b;
        ScriptRunner.movers[index].direction = n;
        ScriptRunner.movers[index].timer = 0;
        final int moveStep = this.getActor(ScriptRunner.movers[index].walkerId).moveStep;
        if (ScriptRunner.movers[index].walkerId != 0)
        {
            this.getActor(ScriptRunner.movers[index].walkerId).facingDirection = (byte) n;
        }
        ScriptRunner.movers[index].limit = n2 * (GameState.tileMap.tileWidth / moveStep) - 1;
        BattleCanvas.autoPlay = true;
        ScriptRunner.runState = 2;
    }
    
    private void toggleFormation(int typeIndex, boolean join)
    {
        if (join)
        {
            final int slot = findActorSlot(typeIndex, 1);
            if (slot < 0)
            {
                return;
            }
            final Unit unit = (Unit) ScriptRunner.actors.elementAt(slot);
            unit.inParty = true;
            final int size = BattleCanvas.activeUnits.size();
            if (size > 1)
            {
                if (((Unit) BattleCanvas.activeUnits.elementAt(size - 1)).typeIndex > unit.typeIndex)
                {
                    // keep the party ordered by type index
                    final Unit last = (Unit) BattleCanvas.activeUnits.elementAt(size - 1);
                    BattleCanvas.activeUnits.removeElementAt(size - 1);
                    BattleCanvas.activeUnits.addElement(unit);
                    BattleCanvas.activeUnits.addElement(last);
                }
                else
                {
                    BattleCanvas.activeUnits.addElement((Unit) ScriptRunner.actors.elementAt(slot));
                }
            }
            else
            {
                BattleCanvas.activeUnits.addElement((Unit) ScriptRunner.actors.elementAt(slot));
            }
            if (typeIndex == 1)
            {
                setVar("R1", 2);
            }
            else if (typeIndex == 2)
            {
                setVar("R2", 2);
            }
            else if (typeIndex == 3)
            {
                setVar("R3", 2);
            }
        }
        else
        {
            final int slot = findActorSlot(typeIndex, 0);
            if (slot < 0)
            {
                return;
            }
            BattleCanvas.activeUnits.removeElementAt(slot);
            final int actorSlot = findActorSlot(typeIndex, 1);
            ((Unit) ScriptRunner.actors.elementAt(actorSlot)).inParty = false;
            ((Unit) ScriptRunner.actors.elementAt(actorSlot)).canAct = false;
            if (typeIndex == 1)
            {
                setVar("R1", 0);
                return;
            }
            if (typeIndex == 2)
            {
                setVar("R2", 0);
                return;
            }
            if (typeIndex == 3)
            {
                setVar("R3", 0);
            }
        }
    }
    
    private static void showPortrait(final boolean show, final String path,
            final int x, final int y, final int stepX,
            final int stepY, final boolean rawPosition)
    {
        if (!show)
        {
            for (int i = 0; i < BattleCanvas.imageCache.length; ++i)
            {
                BattleCanvas.imageCache[i] = null;
            }
            BattleCanvas.imageCount = 0;
            return;
        }
        BattleCanvas.imageY[BattleCanvas.imageCount] = stepX;
        BattleCanvas.imageFlags[BattleCanvas.imageCount] = stepY;
        if (BattleCanvas.currentScript.contains(path))
        {
            BattleCanvas.imageCache[BattleCanvas.imageCount] = BattleCanvas.currentScript.getImage(path);
        }
        else
        {
            BattleCanvas.imageCache[BattleCanvas.imageCount] = DrawUtil.loadImage(path);
        }
        BattleCanvas.imageIds[BattleCanvas.imageCount] = rawPosition ? x : x * 20;
        BattleCanvas.imageX[BattleCanvas.imageCount] = rawPosition ? y : y * 20;
        BattleCanvas.imageCount++;
    }
    
    public static void resetScene(final int n)
    {
        BattleCanvas.nextState = 24;
        CondorHeroMidlet.mainCanvas.setAction(24);
        BattleCanvas.menuState = 0;
        BattleCanvas.cameraX = -1;
        BattleCanvas.battleTurns = 0;
        ScriptRunner.runState = 0;
        ScriptRunner.scriptLines.removeAllElements();
        BattleCanvas.bossCounts[0] = 0;
        ScriptRunner.bossData.ids[0] = 0;
        ScriptRunner.bossData.ids[1] = -1;
        ScriptRunner.bossData.ids[2] = -1;
    }
    
    private static void startScene(final int[] enemies)
    {
        BattleCanvas.nextState = 24;
        CondorHeroMidlet.mainCanvas.setAction(24);
        BattleCanvas.menuState = 0;
        BattleCanvas.cameraX = -1;
        BattleCanvas.battleTurns = 0;
        ScriptRunner.runState = 0;
        ScriptRunner.scriptLines.removeAllElements();
        ScriptRunner.bossData.ids[0] = enemies[0];
        ScriptRunner.bossData.ids[1] = enemies[1];
        ScriptRunner.bossData.ids[2] = enemies[2];
        BattleCanvas.bossCounts = enemies;
    }
    
    private static void forgetSkill(final byte index)
    {
        BattleCanvas.descArray[index][BattleCanvas.itemFlags[index]] = -1;
        BattleCanvas.itemFlags[index]--;
    }
    
    private static void showMessage(final String text)
    {
        BattleCanvas.inputLocked = true;
        CondorHeroMidlet.mainCanvas.setMessage(text, 3);
        ScriptRunner.runState = 2;
    }
    
    private static void setFlagA(final boolean attacking2)
    {
        BattleCanvas.attacking2 = attacking2;
    }
    
    private static void setFlagB(final boolean bossMode)
    {
        BattleCanvas.bossMode = bossMode;
    }
    
    private static void setHasMap(final boolean flagC)
    {
        BattleCanvas.flagC = flagC;
        if (!flagC)
        {
            LeafParticle.leafImage = null;
        }
    }
    
    private static void setActorDamage(final int n, final int screenX)
    {
        BattleCanvas.inputLocked = true;
        ScriptRunner.runState = 2;
        ((Unit) ScriptRunner.actors.elementAt(n)).playingAction = true;
        ((Unit) ScriptRunner.actors.elementAt(n)).scriptAction = screenX;
    }
    
    public final boolean canMoveTo(final Unit obj)
    {
        if (obj.unitId == 0)
        {
            BattleCanvas.lives = -1;
        }
        BattleCanvas.cellCheckDone = false;
        int px = obj.posX + obj.hitX;
        int py = obj.posY + obj.hitY;
        int bx = obj.posX;
        int by = obj.posY;
        switch (obj.facingDirection)
        {
            case -2:
            {
                px += obj.moveStep;
                bx += obj.moveStep;
                break;
            }
            case -1:
            {
                py += obj.moveStep;
                by += obj.moveStep;
                break;
            }
            case 1:
            {
                py -= obj.moveStep;
                by -= obj.moveStep;
                break;
            }
            case 2:
            {
                px -= obj.moveStep;
                bx -= obj.moveStep;
                break;
            }
            default:
            {
                break;
            }
        }
        final int width = obj.spriteWidth;
        final int height = obj.spriteHeight;
        if (bx >= 0 && by >= 0 && bx + width < GameState.tileMap.pixelWidth && by + height < GameState.tileMap.pixelHeight)
        {
            final int tileCell = tileIndex(px + obj.hitW / 2, py);
            if (obj.unitId == 0)
            {
                BattleCanvas.lives = tileCell;
            }
            if (!GameState.tileMap.isPassable(tileCell))
            {
                BattleCanvas.cellCheckDone = true;
                return false;
            }
            final int tileCell2 = tileIndex(px + obj.hitW / 2, py + obj.hitH);
            if (obj.unitId == 0)
            {
                BattleCanvas.lives = tileCell2;
            }
            if (!GameState.tileMap.isPassable(tileCell2))
            {
                BattleCanvas.cellCheckDone = true;
                return false;
            }
            final int tileCell3 = tileIndex(px, py + obj.hitH / 2);
            if (obj.unitId == 0)
            {
                BattleCanvas.lives = tileCell3;
            }
            if (!GameState.tileMap.isPassable(tileCell3))
            {
                BattleCanvas.cellCheckDone = true;
                return false;
            }
            final int tileCell4 = tileIndex(px + obj.hitW, py + obj.hitH / 2);
            if (obj.unitId == 0)
            {
                BattleCanvas.lives = tileCell4;
            }
            if (!GameState.tileMap.isPassable(tileCell4))
            {
                BattleCanvas.cellCheckDone = true;
                return false;
            }
            final int tileCell5 = tileIndex(px, py);
            if (obj.unitId == 0)
            {
                BattleCanvas.lives = tileCell5;
            }
            if (!GameState.tileMap.isPassable(tileCell5))
            {
                BattleCanvas.cellCheckDone = true;
                return false;
            }
            final int tileCell6 = tileIndex(px + obj.hitW, py);
            if (obj.unitId == 0)
            {
                BattleCanvas.lives = tileCell6;
            }
            if (!GameState.tileMap.isPassable(tileCell6))
            {
                BattleCanvas.cellCheckDone = true;
                return false;
            }
            final int tileCell7 = tileIndex(px + obj.hitW, py + obj.hitH);
            if (obj.unitId == 0)
            {
                BattleCanvas.lives = tileCell7;
            }
            if (!GameState.tileMap.isPassable(tileCell7))
            {
                BattleCanvas.cellCheckDone = true;
                return false;
            }
            final int tileCell8 = tileIndex(px, py + obj.hitH);
            if (obj.unitId == 0)
            {
                BattleCanvas.lives = tileCell8;
            }
            if (!GameState.tileMap.isPassable(tileCell8))
            {
                BattleCanvas.cellCheckDone = true;
                return false;
            }
            final int tileCell9 = tileIndex(px + obj.hitW / 2, py + obj.hitH / 2);
            if (obj.unitId == 0)
            {
                BattleCanvas.lives = tileCell9;
            }
            if (!GameState.tileMap.isPassable(tileCell9))
            {
                BattleCanvas.cellCheckDone = true;
                return false;
            }
            boolean b = true;
            for (int i = 0; i < ScriptRunner.actors.size(); ++i)
            {
                final Unit unit = (Unit) ScriptRunner.actors.elementAt(i);
                if ((!unit.inParty || i <= 0) && !unit.equals(obj) && isOnScreen((Unit) ScriptRunner.actors.elementAt(i)))
                {
                    if (unit.contains(px, py))
                    {
                        b = false;
                    }
                    else if (unit.contains(px + obj.hitW, py))
                    {
                        b = false;
                    }
                    else if (unit.contains(px, py + obj.hitH))
                    {
                        b = false;
                    }
                    else if (unit.contains(px + obj.hitW, py + obj.hitH))
                    {
                        b = false;
                    }
                    else if (unit.contains(px + obj.hitW / 2,py + obj.hitH / 2))
                    {
                        b = false;
                    }
                    if (!b)
                    {
                        if (obj.equals(GameState.heroUnit))
                        {
                            BattleCanvas.cellId = unit.unitId;
                            if (this.getActor(BattleCanvas.cellId) != null && ScriptRunner.runState == 0
                                    && BattleCanvas.battleMenu == null && this.getActor(BattleCanvas.cellId).canAct)
                            {
                                if (GameState.heroUnit.maxHealth > 0)
                                {
                                    loadScript(BattleCanvas.currentScript,this.getActor(BattleCanvas.cellId).displayName);
                                }
                                ScriptRunner.runState = 1;
                            }
                        }
                        BattleCanvas.debugMode = true;
                        return false;
                    }
                }
            }
            return true;
        }
        if (obj.unitId == 0)
        {
            BattleCanvas.cellId = -1;
        }
        return false;
    }
    
    public static int tileIndex(final int x, final int y)
    {
        return y / GameState.tileMap.tileHeight * GameState.tileMap.columns + x / GameState.tileMap.tileWidth;
    }
    
    public static boolean isOnScreen(final Unit units)
    {
        return units.posX + units.spriteWidth > Math.abs(GameState.mapOffsetX) && units.posY + units.spriteHeight > Math.abs(GameState.mapOffsetY) && units.posX < Math.abs(GameState.mapOffsetX) + 240 && units.posY < Math.abs(GameState.mapOffsetY) + 320;
    }
    
    private static int findActorId(final String typeName)
    {
        for (int i = 0; i < ScriptRunner.actors.size(); ++i)
        {
            if (typeName.equals(((Unit) ScriptRunner.actors.elementAt(i)).typeName))
            {
                return ((Unit) ScriptRunner.actors.elementAt(i)).unitId;
            }
        }
        return -1;
    }
    
    public final Unit getActor(final int n)
    {
        try
        {
            final int actorIndex = ActorIndex(n);
            if (actorIndex < 0)
            {
                return null;
            }
            return (Unit) ScriptRunner.actors.elementAt(actorIndex);
        }
        catch (Exception ex)
        {
            return null;
        }
    }
    
    private static int ActorIndex(final int typeIndex)
    {
        for (int i = 0; i < ScriptRunner.actors.size(); ++i)
        {
            if (((Unit) ScriptRunner.actors.elementAt(i)).unitId == typeIndex)
            {
                return i;
            }
        }
        return -1;
    }
    
    private static int findActorSlot(final int n, final int n2)
    {
        Vector vector = ScriptRunner.actors;
        if (n2 == 0)
        {
            vector = BattleCanvas.activeUnits;
        }
        for (int i = 0; i < vector.size(); ++i)
        {
            if (n == ((Unit) vector.elementAt(i)).typeIndex)
            {
                return i;
            }
        }
        return -1;
    }
    
    private boolean evalCondition(final String s)
    {
        boolean b = true;
        final int index = s.indexOf("&&");
        final int index2 = s.indexOf("||");
        String substring = "";
        String substring2 = "";
        if (index > 0)
        {
            substring = s.substring(0, index).trim();
            substring2 = s.substring(index + 2, s.length()).trim();
        }
        if (index2 > 0)
        {
            substring = s.substring(0, index2).trim();
            substring2 = s.substring(index2 + 2, s.length()).trim();
        }
        if (index > 0)
        {
            if (evalComparison(substring) && evalComparison(substring2))
            {
                b = true;
            }
            else
            {
                b = false;
            }
        }
        else if (index2 > 0)
        {
            if (evalComparison(substring) || evalComparison(substring2))
            {
                b = true;
            }
            else
            {
                b = false;
            }
        }
        else
        {
            b = evalComparison(s);
        }
        return b;
    }
    
    private static boolean evalComparison(final String s)
    {
        boolean b = false;
        // operators: "]" means >=, "[" means <=
        final String[] array = { "<", "=", ">", "!", "]", "[" };
        int n = 0;
        int n2 = 0;
        for (int i = 0; i < array.length; ++i)
        {
            n2 = s.indexOf(array[i]);
            if (n2 >= 0)
            {
                n = i;
                break;
            }
        }
        if (n2 < 0)
        {
            b = false;
            return b;
        }
        int n3 = getVar(s.substring(0, n2));
        int n4 = getVar(s.substring(n2 + 1, s.length()));
        if (getVar(s.substring(n2 + 1, s.length())) == 0)
        {
            n4 = parseIntOrZero(s.substring(n2 + 1, s.length()));
        }
        switch (n)
        {
            case 5:
            {
                if (n3 <= n4)
                {
                    b = true;
                    break;
                }
                b = false;
                break;
            }
            case 4:
            {
                if (n3 >= n4)
                {
                    b = true;
                    break;
                }
                b = false;
                break;
            }
            case 3:
            {
                if (n3 != n4)
                {
                    b = true;
                    break;
                }
                b = false;
                break;
            }
            case 2:
            {
                if (n3 > n4)
                {
                    b = true;
                    break;
                }
                b = false;
                break;
            }
            case 1:
            {
                if (n3 == n4)
                {
                    b = true;
                    break;
                }
                b = false;
                break;
            }
            case 0:
            {
                if (n3 < n4)
                {
                    b = true;
                    break;
                }
                b = false;
                break;
            }
            default:
            {
                b = true;
                break;
            }
        }
        return b;
    }
    
    private static int parseDirection(final String s)
    {
        int n = 0;
        if (s.compareTo("u") == 0)
        {
            n = -1;
        }
        else if (s.compareTo("r") == 0)
        {
            n = 2;
        }
        else if (s.compareTo("l") == 0)
        {
            n = -2;
        }
        else if (s.compareTo("d") == 0)
        {
            n = 1;
        }
        return n;
    }
    
    private boolean enterMap(final String s, final String title)
    {
        ScriptRunner.runState = 2;
        GameState.mapOffsetY = 0;
        GameState.mapOffsetX = 0;
        for (int i = 0; i < BattleCanvas.imageCache.length; ++i)
        {
            BattleCanvas.imageCache[i] = null;
        }
        BattleCanvas.escapeAllowed = true;
        clearActors();
        BattleCanvas.keyLeftFlag = false;
        BattleCanvas.keyRightFlag = false;
        BattleCanvas.downHeld = false;
        BattleCanvas.keyUpFlag = false;
        BattleCanvas.autoPlay = false;
        BattleCanvas.moving = false;
        BattleCanvas.battleFlag = false;
        GameState.mapOffsetY = 0;
        GameState.mapOffsetX = 0;
        BattleCanvas.battleTurns = 0;
        BattleCanvas.musicOn = true;
        GameState.heroWalking = false;
        setVar("money", BattleCanvas.money);
        System.gc();
        BattleCanvas.partyName = ScriptRunner.currentScript;
        BattleCanvas.nextUnitId = 0;
        GameState.heroUnit.reset();
        ScriptRunner.actors.addElement(GameState.heroUnit);
        BattleCanvas.activeUnits.addElement(GameState.heroUnit);
        GameState.tileMap = null;
        GameState.tileMap = new TileMap(BattleCanvas.currentScript, s, 240,
                320, true);
        BattleCanvas.mapTitle = title;
        BattleCanvas.imageCount = 0;
        ScriptRunner.runState = 1;
        if (getVar("R1") == 2)
        {
            this.spawnActor(1, 1, GameState.heroUnit.posX / GameState.tileMap.tileWidth,
                    GameState.heroUnit.posY / GameState.tileMap.tileHeight, true, true,
                    null, 0, 0, false);
        }
        if (getVar("R2") == 2)
        {
            this.spawnActor(2, 1, GameState.heroUnit.posX / GameState.tileMap.tileWidth,
                    GameState.heroUnit.posY / GameState.tileMap.tileHeight, true, true,
                    null, 0, 0, false);
        }
        if (getVar("R3") == 2)
        {
            this.spawnActor(3, 1, GameState.heroUnit.posX / GameState.tileMap.tileWidth,
                    GameState.heroUnit.posY / GameState.tileMap.tileHeight, true, true,
                    null, 0, 0, false);
        }
        return true;
    }
    
    public static void clearActors()
    {
        for (int i = 0; i < ScriptRunner.actors.size(); ++i)
        {
            if (((Unit) ScriptRunner.actors.elementAt(i)).typeIndex != 0)
            {
                ((Unit) ScriptRunner.actors.elementAt(i)).map.release();
            }
        }
        ScriptRunner.actors.removeAllElements();
        ScriptRunner.actors = new Vector();
        BattleCanvas.activeUnits.removeAllElements();
        BattleCanvas.textCache = null;
        BattleCanvas.textImages = null;
        System.gc();
        BattleCanvas.textCache = new String[BattleCanvas.textCapacity];
        BattleCanvas.textImages = new Image[BattleCanvas.textCapacity];
        BattleCanvas.textCount = 0;
    }
    
    private static int countArgs(String s)
    {
        int n = 1;
        for (int indexOf = s.indexOf(",", 0); indexOf >= 0; indexOf = s.indexOf(",", indexOf + 1))
        {
            ++n;
        }
        return n;
    }
    
    private String getArg(final String s, final int n)
    {
        try
        {
            String str = s.substring(1, s.length()).trim();
            if (str.length() <= 0)
            {
                return null;
            }
            str = str + ",";
            return splitArg(str, n, ",");
        }
        catch (Exception ex)
        {
            return null;
        }
    }
    
    private boolean getBoolArg(final String s, final int n)
    {
        boolean b = false;
        try
        {
            if (this.getArg(s, n).toLowerCase().compareTo("true") == 0)
            {
                b = true;
            }
            else
            {
                b = false;
            }
        }
        catch (Exception ex)
        {
            b = false;
        }
        return b;
    }
    
    private int getIntArg(final String s, final int n)
    {
        int n2 = 0;
        try
        {
            final String trim = this.getArg(s, n).trim();
            if (indexOfVar(trim) >= 0)
            {
                n2 = getVar(trim);
            }
            else
            {
                n2 = parseIntOrZero(this.getArg(s, n));
            }
        }
        catch (Exception ex)
        {
            n2 = 0;
        }
        return n2;
    }
    
    public static void setVar(final String s, final int value)
    {
        ScriptRunner.varValues[indexOfVar(s)] = value;
    }
    
    private static String splitArg(final String s, final int n,
            final String s2)
    {
        if (n <= 0)
        {
            return null;
        }
        int n2 = 0;
        int indexOf = 0;
        for (int i = 0; i < n; ++i)
        {
            if (i == 0)
            {
                n2 = indexOf;
            }
            else
            {
                n2 = indexOf + s2.length();
            }
            if (n2 >= s.length())
            {
                return null;
            }
            indexOf = s.indexOf(s2, n2);
        }
        if (indexOf == -1)
        {
            return s.substring(n2);
        }
        return s.substring(n2, indexOf);
    }
    
    private static int parseIntOrZero(final String s)
    {
        try
        {
            return Integer.valueOf(s);
        }
        catch (Exception ex)
        {
            return 0;
        }
    }
    
    private static int indexOfVar(final String anotherString)
    {
        final String lowerCase = anotherString.toLowerCase();
        for (int i = 0; i < ScriptRunner.varCount; ++i)
        {
            if (ScriptRunner.varNames[i].compareTo(lowerCase) == 0)
            {
                return i;
            }
        }
        return -1;
    }
    
    public static int getVar(final String anotherString)
    {
        final String lowerCase = anotherString.toLowerCase();
        for (int i = 0; i < ScriptRunner.varCount; ++i)
        {
            if (ScriptRunner.varNames[i].compareTo(lowerCase) == 0)
            {
                return ScriptRunner.varValues[i];
            }
        }
        return 0;
    }
}
