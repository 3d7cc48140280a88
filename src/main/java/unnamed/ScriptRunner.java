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
                final String currentLine = (String) ScriptRunner.scriptLines
                        .elementAt(ScriptRunner.lineIndex);
                String previousLine = "nothing";
                if (ScriptRunner.lineIndex != 0)
                {
                    previousLine = (String) ScriptRunner.scriptLines
                            .elementAt(ScriptRunner.lineIndex - 1);
                }
                // after a loading line, wait until the fade has finished
                if(previousLine.charAt(0) == 24 && BattleCanvas.fadeStep < 9) {
                	return;
                }
                this.executeLine(currentLine);
                ++ScriptRunner.lineIndex;
                return;
            }
            ScriptRunner.runState = 0;
            ScriptRunner.scriptLines.removeAllElements();
            ScriptRunner.blockEnd = 0;
            System.gc();
        }
    }
    
    public static boolean loadScript(ResourcePack scriptPack,
            final String scriptFile)
    {
        ScriptRunner.blockEnd = 0;
        if (!scriptPack.contains(scriptFile))
        {
            scriptPack = BattleCanvas.coPack;
        }
        ScriptRunner.runState = 2;
        if (scriptFile == null)
        {
            return false;
        }
        if (scriptFile.trim().length() <= 0)
        {
            return false;
        }
        ScriptRunner.currentScript = scriptFile;
        final byte[] scriptBytes = scriptPack.getBytes(scriptFile);
        final ByteArrayInputStream in = new ByteArrayInputStream(scriptBytes);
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
    
    private void executeLine(final String commandLine)
    {
        if (commandLine.charAt(commandLine.length() - 1) == ':')
        {
            return;
        }
        switch (commandLine.charAt(0))
        {
            case '\0':
            {
                this.placeHero(this.getIntArg(commandLine, 1),
                        this.getIntArg(commandLine, 2));
                return;
            }
            case '\u0001':
            {
                int count = 1;
                int choice = 0;
                while (this.getBoolArg(commandLine, 1 + count * 3))
                {
                    ++count;
                }
                if (count != 0)
                {
                    choice = (GameState.random.nextInt() >>> 1) % count;
                }
                this.showDialogAt(this.getArg(commandLine, 1),
                        this.getArg(commandLine, 2 + choice * 3),
                        this.getIntArg(commandLine, 3 + choice * 3));
                BattleCanvas.speakerId = findActorId(this.getArg(commandLine, 1));
                BattleCanvas.speakerType = this.getActor(BattleCanvas.speakerId).typeIndex;
                BattleCanvas.speakerMarkFrame = this.getIntArg(commandLine, 3 + choice * 3);
                return;
            }
            case '\u0002':
            {
                CondorHeroMidlet.mainCanvas.setAction(this.getIntArg(commandLine, 1));
                return;
            }
            case '\u0003':
            {
                this.enterMap(this.getArg(commandLine, 1), this.getArg(commandLine, 2));
                return;
            }
            case '\u0004':
            {
                final String text = this.getArg(commandLine, 1);
                if (DrawUtil.wrapText(text, 180).length * Fonts.lineHeight > 240)
                {
                    showMessage(text);
                    return;
                }
                queueText(text, this.getIntArg(commandLine, 2),
                        this.getBoolArg(commandLine, 3), this.getBoolArg(commandLine, 4));
                return;
            }
            case '\u0006':
            {
                BattleCanvas.mapPackName = BattleCanvas.requestedPackName;
                ScriptRunner.runState = 0;
                final String nextScript = this.getArg(commandLine, 1);
                if (nextScript.equals("olds"))
                {
                    loadScript(BattleCanvas.currentScript,
                            "/" + getVar("olds") + ".s");
                }
                else
                {
                    loadScript(BattleCanvas.currentScript, nextScript);
                }
                ScriptRunner.lineIndex = -1;
                return;
            }
            case '\b':
            {
                final String[] operators = { "+", "-", "*", "/", "%" };
                final String expr = commandLine.substring(1, commandLine.length());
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
                final int label = this.getIntArg(commandLine, 2);
                if (!this.evalCondition(this.getArg(commandLine, 1)))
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
                this.spawnActor(this.getIntArg(commandLine, 1),
                        parseDirection(this.getArg(commandLine, 2).toLowerCase()),
                        this.getIntArg(commandLine, 3), this.getIntArg(commandLine, 4),
                        this.getBoolArg(commandLine, 5), this.getBoolArg(commandLine, 6),
                        this.getArg(commandLine, 7), this.getIntArg(commandLine, 8),
                        this.getIntArg(commandLine, 9), false);
                return;
            }
            case '\r':
            {
                panCamera(this.getIntArg(commandLine, 1), this.getIntArg(commandLine, 2),
                        this.getIntArg(commandLine, 3));
                return;
            }
            case '\u000e':
            {
                GameState.heroUnit.setFacingDirection(parseDirection(this.getArg(commandLine, 1).toLowerCase()));
                GameState.positionHistory[0][2] = GameState.heroUnit.facingDirection;
                for (int i = GameState.positionHistory.length - 1; i > 0; --i)
                {
                    GameState.positionHistory[i][2] = GameState.positionHistory[0][2];
                }
                return;
            }
            case '\u000f':
            {
                GameState.tileMap.fillTiles(this.getIntArg(commandLine, 1),
                        this.getIntArg(commandLine, 2), this.getIntArg(commandLine, 3),
                        this.getIntArg(commandLine, 4), this.getIntArg(commandLine, 5));
                return;
            }
            case '\u0010':
            {
                BattleCanvas.money += this.getIntArg(commandLine, 1);
                setVar("money", BattleCanvas.money);
                return;
            }
            case '\u0011':
            {
                this.getActor(findActorId(this.getArg(commandLine, 1))).facingDirection =
                        (byte) parseDirection(this.getArg(commandLine, 2).toLowerCase());
                return;
            }
            case '\u0017':
            {
                this.getActor(findActorId(this.getArg(commandLine, 1))).hidden = this.getBoolArg(commandLine, 2);
                return;
            }
            case '\u0018':
            {
                showLoading(this.getArg(commandLine, 1));
                return;
            }
            case '\u0019':
            {
                finishLoading();
                return;
            }
            case '\u001b':
            {
                BattleCanvas.choiceCount = 2;
                BattleCanvas.choiceScript = this.getArg(commandLine, 1);
                BattleCanvas.choiceOptions[0] = this.getArg(commandLine, 2);
                BattleCanvas.choiceOptions[1] = this.getArg(commandLine, 3);
                BattleCanvas.choiceOptions[2] = this.getArg(commandLine, 4);
                if (BattleCanvas.choiceOptions[2] != null && !BattleCanvas.choiceOptions[2].equals(""))
                {
                    BattleCanvas.choiceCount++;
                }
                BattleCanvas.choiceOptions[3] = this.getArg(commandLine, 5);
                if (BattleCanvas.choiceOptions[3] != null && !BattleCanvas.choiceOptions[3].equals(""))
                {
                    BattleCanvas.choiceCount++;
                }
                BattleCanvas.choiceOptions[4] = this.getArg(commandLine, 6);
                if (BattleCanvas.choiceOptions[4] != null && !BattleCanvas.choiceOptions[4].equals(""))
                {
                    BattleCanvas.choiceCount++;
                }
                CondorHeroMidlet.mainCanvas.initMenu();
                return;
            }
            case '\u001c':
            {
                GameState.tileMap.setTileFlag(this.getIntArg(commandLine, 1),
                        this.getIntArg(commandLine, 2), this.getBoolArg(commandLine, 3));
                return;
            }
            case '\u001d':
            {
                BattleCanvas.nextState = 16;
                final String targetPak = this.getArg(commandLine, 1);
                if (targetPak.equals("oldpak"))
                {
                    loadMap("/" + getVar("oldpak") + ".pak");
                    return;
                }
                loadMap(targetPak);
                return;
            }
            case '\u001e':
            {
                this.learnSkill((byte) this.getIntArg(commandLine, 1),
                        (byte) this.getIntArg(commandLine, 2), this.getBoolArg(commandLine, 3));
                return;
            }
            case '\u001f':
            {
                this.addItem(
                        (byte) this.getIntArg(commandLine, 1),
                        this.getBoolArg(commandLine, 2));
                return;
            }
            case '"':
            {
                BattleCanvas.listValues = new int[this.getIntArg(commandLine, 1)];
                for (int i = 0; i < BattleCanvas.listValues.length; ++i)
                {
                    BattleCanvas.listValues[i] = this.getIntArg(commandLine, i + 2);
                }
                CondorHeroMidlet.mainCanvas.openTradeMenu();
                return;
            }
            case '$':
            {
                GameState.backgroundMusic.setMusic(this.getArg(commandLine, 1));
                return;
            }
            case '%':
            {
                for (int i = 0; i < BattleCanvas.activeUnits.size(); ++i)
                {
                    final int memberType = ((Unit) BattleCanvas.activeUnits.elementAt(i)).typeIndex;
                    BattleCanvas.levelBaseExp[memberType] = BattleCanvas.expArray[memberType] =
                            BattleCanvas.levelBaseExp[memberType] + BattleCanvas.expForNextLevel(memberType);
                    if (BattleCanvas.heroLevels[memberType] < 50)
                    {
                        this.levelUpUnit(memberType);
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
                int waitTime = this.getIntArg(commandLine, 1);
                if (waitTime <= 0)
                {
                    waitTime = 1000;
                }
                this.showText("", waitTime, false);
                return;
            }
            case '(':
            {
                this.removeActor(findActorId(this.getArg(commandLine, 1)));
                return;
            }
            case '+':
                break;
            case ',':
            {
                for (int i = 0; i < BattleCanvas.activeUnits.size(); ++i)
                {
                    final int hurtMemberType = ((Unit) BattleCanvas.activeUnits.elementAt(i)).typeIndex;
                    BattleCanvas.hpCurrent[hurtMemberType] -= BattleCanvas.hpMax[hurtMemberType] / 10;
                    if (BattleCanvas.hpCurrent[hurtMemberType] < 1)
                    {
                        BattleCanvas.hpCurrent[hurtMemberType] = 1;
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
                this.toggleFormation(this.getIntArg(commandLine, 1),
                        this.getBoolArg(commandLine, 2));
                return;
            }
            case '5':
            {
                final int enemyTypeCount = this.getIntArg(commandLine, 1);
                SharedData.monsterTypes = new int[enemyTypeCount];
                for (int i = 0; i < enemyTypeCount; ++i)
                {
                    SharedData.monsterTypes[i] = this.getIntArg(commandLine, i + 2);
                }
                SharedData.lootCount = this.getIntArg(commandLine, enemyTypeCount + 2);
                SharedData.lootTable = new int[SharedData.lootCount][2];
                for (int i = 0; i < SharedData.lootCount; ++i)
                {
                    SharedData.lootTable[i][0] = this
                            .getIntArg(commandLine, enemyTypeCount + 2 + (i << 1) + 1);
                    SharedData.lootTable[i][1] = this
                            .getIntArg(commandLine, enemyTypeCount + 2 + (i << 1) + 2);
                }
                return;
            }
            case '6':
            {
                final boolean battleFlag = this.getBoolArg(commandLine, 1);
                BattleCanvas.encounterSteps = this.getIntArg(commandLine, 2);
                BattleCanvas.randomRange = this.getIntArg(commandLine, 3);
                if (battleFlag)
                {
                    BattleCanvas.encountersOn = true;
                    BattleCanvas.scriptEncountersOn = true;
                    return;
                }
                BattleCanvas.encountersOn = false;
                BattleCanvas.scriptEncountersOn = false;
                return;
            }
            case '>':
            {
                BattleCanvas.bossStartFlag = this.getBoolArg(commandLine, 1);
                BattleCanvas.bossStartValue = this.getIntArg(commandLine, 2);
                return;
            }
            case '@':
            {
                BattleCanvas.experience = this.getIntArg(commandLine, 1);
                BattleCanvas.statB = this.getIntArg(commandLine, 2);
                BattleCanvas.statC = this.getIntArg(commandLine, 3);
                BattleCanvas.statD = this.getIntArg(commandLine, 4);
                this.getBoolArg(commandLine, 5);
                return;
            }
            case 'A':
            {
                setDustOn(this.getBoolArg(commandLine, 1));
                return;
            }
            case 'B':
            {
                setLabel(this.getIntArg(commandLine, 1),
                        this.getArg(commandLine, 2));
                return;
            }
            case 'D':
            {
                final int actorSlot = BattleCanvas.activeUnits.size() - 1 + this.getIntArg(commandLine, 1);
                ((Unit) ScriptRunner.actors.elementAt(actorSlot)).facingDirection =
                        (byte) parseDirection(this.getArg(commandLine, 2).toLowerCase());
                ((Unit) ScriptRunner.actors.elementAt(actorSlot)).wanderRange = this.getIntArg(commandLine, 3);
                ((Unit) ScriptRunner.actors.elementAt(actorSlot)).patrolling = this
                        .getBoolArg(commandLine, 4);
                return;
            }
            case 'E':
            {
                final int firstOffset = this.getIntArg(commandLine, 1);
                final int lastOffset = this.getIntArg(commandLine, 2);
                final boolean wanderOn = this.getBoolArg(commandLine, 3);
                final int firstSlot = BattleCanvas.activeUnits.size() - 1 + firstOffset;
                final int lastSlot = BattleCanvas.activeUnits.size() - 1 + lastOffset;
                for (int wanderSlot = firstSlot; wanderSlot <= lastSlot; ++wanderSlot)
                {
                    ((Unit) ScriptRunner.actors.elementAt(wanderSlot)).wanderRange = (wanderOn ? 1 : 0);
                }
                return;
            }
            case 'M':
            {
                showOverlay(this.getBoolArg(commandLine, 1), this.getArg(commandLine, 2),
                        this.getIntArg(commandLine, 3), this.getIntArg(commandLine, 4),
                        this.getIntArg(commandLine, 5), this.getIntArg(commandLine, 6),
                        this.getBoolArg(commandLine, 7));
                return;
            }
            case 'N':
            {
                final int expReward = this.getIntArg(commandLine, 1);
                GameState.log("//---587----获得经验值 ---------" + expReward + "--------");
                this.addExp(expReward);
                return;
            }
            case 'O':
            {
                this.setFlag(commandLine);
                return;
            }
            case 'P':
            {
                if (this.getArg(commandLine.substring(1), 1) != null && !this.isFlagEqual(commandLine))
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
                BattleCanvas.bossBattle = true;
                ScriptRunner.bossData.ids[0] = this.getIntArg(commandLine, 1);
                ScriptRunner.bossData.ids[1] = this.getIntArg(commandLine, 4);
                ScriptRunner.bossData.ids[2] = this.getIntArg(commandLine, 7);
                ScriptRunner.bossData.skillIds[0] = this.getIntArg(commandLine, 2);
                ScriptRunner.bossData.skillIds[1] = this.getIntArg(commandLine, 5);
                ScriptRunner.bossData.skillIds[2] = this.getIntArg(commandLine, 8);
                ScriptRunner.bossData.skillChances[0] = this.getIntArg(commandLine, 3);
                ScriptRunner.bossData.skillChances[1] = this.getIntArg(commandLine, 6);
                ScriptRunner.bossData.skillChances[2] = this.getIntArg(commandLine, 9);
                BattleCanvas.bossScript = this.getArg(commandLine, 10);
                BattleCanvas.dialogTitle = this.getArg(commandLine, 11);
                BattleCanvas.rewardOverride = this.getIntArg(commandLine, 12);
                ScriptRunner.bossData.hitValues[0] = this.getIntArg(commandLine, 13);
                ScriptRunner.bossData.hitValues[1] = this.getIntArg(commandLine, 15);
                ScriptRunner.bossData.hitValues[2] = this.getIntArg(commandLine, 17);
                ScriptRunner.bossData.attackValues[0] = this.getIntArg(commandLine, 14);
                ScriptRunner.bossData.attackValues[1] = this.getIntArg(commandLine, 16);
                ScriptRunner.bossData.attackValues[2] = this.getIntArg(commandLine, 18);
                startScene(ScriptRunner.bossData.ids);
                return;
            }
            case 'T':
            {
                BattleCanvas.battleTargets[0].hitPower += this
                        .getIntArg(commandLine, 1);
                BattleCanvas.battleTargets[0].turnSpeed += this
                        .getIntArg(commandLine, 2);
                BattleCanvas.battleTargets[0].defense += this.getIntArg(
                        commandLine, 3);
                return;
            }
            case 'U':
            {
                BattleCanvas.escapeAllowed = false;
                BattleCanvas.bossBattle = true;
                final int[] bossIds = new int[] { this.getIntArg(commandLine, 1),
                        this.getIntArg(commandLine, 2), this.getIntArg(commandLine, 3) };
                startScene(bossIds);
                this.getIntArg(commandLine, 4);
                BattleCanvas.bossScript = this.getArg(commandLine, 5);
                BattleCanvas.roundScript = this.getArg(commandLine, 6);
                BattleCanvas.dialogTitle = this.getArg(commandLine, 7);
                this.getIntArg(commandLine, 8);
                BattleCanvas.rewardOverride = this.getIntArg(commandLine, 9);
                BattleCanvas.roundScriptRound = this.getIntArg(commandLine, 10);
                return;
            }
            case 'V':
            {
                forgetSkill((byte) this.getIntArg(commandLine, 1));
                return;
            }
            case 'W':
            {
                GameState.log("//---------滚屏---------------");
                showMessage(this.getArg(commandLine, 1));
                return;
            }
            case 'X':
            {
                setSparklesOn(this.getBoolArg(commandLine, 1));
                return;
            }
            case 'Y':
            {
                if (!this.isFlagAtLeast(commandLine))
                {
                    skipToEnd();
                    return;
                }
                return;
            }
            case 'Z':
            {
                if (this.getArg(commandLine, 1) != null && !this.isFlagLess(commandLine))
                {
                    skipToEnd();
                    return;
                }
                return;
            }
            case '[':
            {
                BattleCanvas.battlefieldId = this.getIntArg(commandLine, 1);
                return;
            }
            case '\\':
            {
                this.consumeItems(this.getArg(commandLine, 1),
                        this.getIntArg(commandLine, 2), this.getIntArg(commandLine, 3),
                        commandLine);
                return;
            }
            case ']':
            {
                decrementItem(this.getIntArg(commandLine, 1));
                return;
            }
            case '^':
            {
                this.levelUpTimes(this.getIntArg(commandLine, 1),
                        this.getIntArg(commandLine, 2));
                return;
            }
            case '_':
            {
                resetUnit(this.getIntArg(commandLine, 1));
                return;
            }
            case '`':
            {
                boolean hasNullArg = false;
                for (int argCount = countArgs(commandLine), argIndex = 0; argIndex < argCount; ++argIndex)
                {
                    if (ScriptRunner.nullName.equals(this
                            .getArg(commandLine, argIndex + 1)))
                    {
                        hasNullArg = true;
                        break;
                    }
                }
                if (hasNullArg)
                {
                    skipToEnd();
                    return;
                }
                return;
            }
            case 'a':
            {
                setLeavesOn(this.getBoolArg(commandLine, 1));
                return;
            }
            case 'b':
            {
                final String actorName = this.getArg(commandLine, 1);
                int actingSlot = 0;
                for (int searchSlot = 0; searchSlot < ScriptRunner.actors.size(); ++searchSlot)
                {
                    if (((Unit) ScriptRunner.actors.elementAt(searchSlot)).typeName
                            .equals(actorName))
                    {
                        actingSlot = searchSlot;
                        break;
                    }
                }
                playActorAction(actingSlot, this.getIntArg(commandLine, 2));
                return;
            }
            case 'c':
            {
                BattleCanvas.effectId = this.getIntArg(commandLine, 1);
                this.getIntArg(commandLine, 2);
                this.getIntArg(commandLine, 3);
                this.getIntArg(commandLine, 4);
                return;
            }
            case 'g':
            {
                this.getBoolArg(commandLine, 1);
                return;
            }
            case 'h':
            {
                showHeadDialog(this.getArg(commandLine, 1), this.getIntArg(commandLine, 2),
                        this.getArg(commandLine, 3), this.getIntArg(commandLine, 4));
                return;
            }
            case 'i':
            {
                int count = 0;
                do
                {
                    ++count;
                }
                while (this.getBoolArg(commandLine, count * 5));
                ScriptRunner.movers = new DrawInfo[count];
                for (int moverIndex = 0; moverIndex < count; ++moverIndex)
                {
                    if (moverIndex == 0)
                    {
                        ScriptRunner.movers[moverIndex] = new DrawInfo();
                        ScriptRunner.movers[moverIndex].walkerId = findActorId(this.getArg(
                                commandLine, moverIndex * 5 + 1));
                        ScriptRunner.movers[moverIndex].walkerType = this.getActor(ScriptRunner.movers[moverIndex].walkerId).typeIndex;
                        this.setUnitTarget(
                                moverIndex,
                                parseDirection(this.getArg(commandLine,
                                        moverIndex * 5 + 2).toLowerCase()), this
                                        .getIntArg(commandLine, moverIndex * 5 + 3), this
                                        .getBoolArg(commandLine, moverIndex * 5 + 4));
                    }
                    else
                    {
                        ScriptRunner.movers[moverIndex] = new DrawInfo();
                        ScriptRunner.movers[moverIndex].walkerId = ScriptRunner.movers[moverIndex - 1].walkerId + 1;
                        ScriptRunner.movers[moverIndex].walkerType = ScriptRunner.movers[moverIndex - 1].walkerType;
                        this.setUnitTarget(
                                moverIndex,
                                parseDirection(this.getArg(commandLine,
                                        moverIndex * 5 + 2).toLowerCase()), this
                                        .getIntArg(commandLine, moverIndex * 5 + 3), this
                                        .getBoolArg(commandLine, moverIndex * 5 + 4));
                    }
                }
                return;
            }
            case 'j':
            {
                consumeItem(this.getIntArg(commandLine, 1),
                        this.getIntArg(commandLine, 2));
                return;
            }
            case 'k':
            {
                showForgeMenu();
                return;
            }
            case 'l':
            {
                CondorHeroMidlet.mainCanvas.shopMode = this.getIntArg(commandLine, 1);
                return;
            }
            case 'm':
            {
                this.getIntArg(commandLine, 1);
                return;
            }
            default:
            {
                return;
            }
        }
        int moverCount = 0;
        do
        {
            ++moverCount;
        }
        while (this.getBoolArg(commandLine, moverCount * 5));
        ScriptRunner.movers = new DrawInfo[moverCount];
        for (int i = 0; i < ScriptRunner.movers.length; ++i)
        {
            ScriptRunner.movers[i] = new DrawInfo();
            ScriptRunner.movers[i].walkerId = findActorId(this.getArg(commandLine,
                    i * 5 + 1));
            ScriptRunner.movers[i].walkerType = this.getActor(ScriptRunner.movers[i].walkerId).typeIndex;
            this.setUnitTarget(i,
                    parseDirection(this.getArg(commandLine, i * 5 + 2)
                            .toLowerCase()), this.getIntArg(commandLine, i
                            * 5 + 3), this.getBoolArg(commandLine, i * 5
                            + 4));
        }
        BattleCanvas.autoPlay = true;
        ScriptRunner.runState = 2;
    }
    
    private static void showForgeMenu()
    {
        GameState.log("显示锻造界面");
        CondorHeroMidlet.mainCanvas.openCraftMenu(6);
    }
    
    private void addExp(final int expAmount)
    {
        String levelUpText = "";
        for (int i = 0; i < BattleCanvas.activeUnits.size(); ++i)
        {
            final Unit partyMember = (Unit) BattleCanvas.activeUnits.elementAt(i);
            if (!partyMember.dead)
            {
                final int typeIndex = partyMember.typeIndex;
                final int oldLevel = BattleCanvas.heroLevels[typeIndex];
                BattleCanvas.expArray[typeIndex] += expAmount;
                while (BattleCanvas.expArray[typeIndex] >= BattleCanvas.levelBaseExp[typeIndex]
                        + BattleCanvas.expForNextLevel(typeIndex))
                {
                    BattleCanvas.levelBaseExp[typeIndex] += BattleCanvas.expForNextLevel(typeIndex);
                    this.levelUpUnit(typeIndex);
                }
                if (oldLevel < BattleCanvas.heroLevels[typeIndex])
                {
                    levelUpText = levelUpText + partyMember.typeName + "升级至：" + BattleCanvas.heroLevels[typeIndex];
                }
            }
            if (i < BattleCanvas.activeUnits.size() - 1 && !levelUpText.equals(""))
            {
                levelUpText += "\n";
            }
        }
        GameState.log("//----------824----------text----" + levelUpText);
        if (!levelUpText.equals(""))
        {
            queueText(levelUpText, 1000, false, false);
        }
    }
    
    private static void consumeItem(final int usedItem, final int usedCount)
    {
        if (usedItem < 0)
        {
            return;
        }
        if (BattleCanvas.itemCounts[usedItem] < usedCount)
        {
            BattleCanvas.itemCounts[usedItem] = 0;
        }
        else
        {
            BattleCanvas.itemCounts[usedItem] -= usedCount;
        }
        BattleCanvas.recountItems();
    }
    
    private static void setLabel(final int labelIndex, final String labelText)
    {
        Fonts.questLog[labelIndex] = labelText;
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
        final int[] parsedRef = new int[2];
        String substring = s.substring(1);
        final int underscorePos = substring.indexOf("_");
        final int flagValue = Integer.parseInt(substring.substring(0, underscorePos));
        substring = substring.substring(underscorePos + 1);
        final int commaPos = substring.indexOf(",");
        final int flagIndex = Integer.parseInt(substring.substring(commaPos + 1,
                substring.indexOf("_")));
        parsedRef[0] = flagValue;
        parsedRef[1] = flagIndex;
        return parsedRef;
    }
    
    private static void showHeadDialog(final String dialogName,
            final int actorIndex, final String headDialogText, final int mode)
    {
        GameState.heroWalking = false;
        BattleCanvas.inputLocked = false;
        BattleCanvas.pageTextIndex = 0;
        BattleCanvas.rowsShown = 0;
        BattleCanvas.shownChars = 0;
        BattleCanvas.dialogDone = false;
        BattleCanvas.title = dialogName;
        if (BattleCanvas.portraitImage == null && actorIndex != -1)
        {
            if (actorIndex == 0)
            {
                BattleCanvas.portraitImage = DrawUtil.loadImage("/head/say0.png");
            }
            else if (actorIndex == 1)
            {
                BattleCanvas.portraitImage = DrawUtil.loadImage("/head/say1.png");
            }
            else if (actorIndex == 2)
            {
                BattleCanvas.portraitImage = DrawUtil.loadImage("/head/say2.png");
            }
            else if (actorIndex == 3)
            {
                BattleCanvas.portraitImage = DrawUtil.loadImage("/head/say3.png");
            }
        }
        BattleCanvas.dialogLines = DrawUtil.wrapText(headDialogText, 190);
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
    
    private void placeHero(final int heroCol, final int heroRow)
    {
        final int heroX = heroCol * GameState.tileMap.tileWidth;
        final int heroY = heroRow * GameState.tileMap.tileHeight;
        for (int i = 0; i < GameState.positionHistory.length; ++i)
        {
            GameState.positionHistory[i][0] = heroX;
            GameState.positionHistory[i][1] = heroY;
            GameState.positionHistory[i][2] = GameState.heroUnit.facingDirection;
        }
        GameState.heroUnit.posX = heroX;
        GameState.heroUnit.posY = heroY;
        GameState.mapOffsetY = 0;
        GameState.mapOffsetX = 0;
        GameState.heroUnit.reset();
        int walkX;
        for (walkX = GameState.heroUnit.posX; walkX < heroCol * GameState.tileMap.tileWidth; walkX += GameState.heroUnit.moveStep)
        {
            this.moveCamera(2);
            pushPosition();
        }
        int walkY;
        for (walkY = GameState.heroUnit.posY; walkY < heroRow * GameState.tileMap.tileHeight; walkY += GameState.heroUnit.moveStep)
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
    
    public final void moveCamera(final int stepDirection)
    {
        boolean pastCentre = true;
        final int heroCentreX = GameState.heroUnit.offsetX + GameState.heroUnit.spriteWidth / 2;
        final int heroCentreY = GameState.heroUnit.offsetY + GameState.heroUnit.spriteHeight / 2;
        if (stepDirection == 2)
        {
            if (heroCentreX < 120)
            {
                pastCentre = false;
            }
            else
            {
                pastCentre = true;
            }
        }
        else if (stepDirection == -2)
        {
            if (heroCentreX > 120)
            {
                pastCentre = false;
            }
            else
            {
                pastCentre = true;
            }
        }
        else if (stepDirection == 1)
        {
            if (heroCentreY < 160)
            {
                pastCentre = false;
            }
            else
            {
                pastCentre = true;
            }
        }
        else if (stepDirection == -1)
        {
            if (heroCentreY > 160)
            {
                pastCentre = false;
            }
            else
            {
                pastCentre = true;
            }
        }
        if (pastCentre)
        {
            boolean mapScrolled = true;
            final int moveStep = GameState.heroUnit.moveStep;
            switch (stepDirection)
            {
                case 2:
                {
                    if (GameState.mapOffsetX - moveStep > 240
                            - GameState.tileMap.pixelWidth)
                    {
                        GameState.mapOffsetX -= moveStep;
                        mapScrolled = true;
                        break;
                    }
                    if (GameState.tileMap.pixelWidth > 240
                            && 240 - GameState.mapOffsetX != GameState.tileMap.pixelWidth)
                    {
                        GameState.mapOffsetX -= GameState.tileMap.pixelWidth - 240
                                + GameState.mapOffsetX;
                        mapScrolled = true;
                        break;
                    }
                    mapScrolled = false;
                    break;
                }
                case -2:
                {
                    if (GameState.mapOffsetX + moveStep <= 0)
                    {
                        GameState.mapOffsetX += moveStep;
                        mapScrolled = true;
                        break;
                    }
                    if (GameState.tileMap.pixelWidth > 240
                            && GameState.mapOffsetX != 0)
                    {
                        GameState.mapOffsetX -= GameState.mapOffsetX;
                        mapScrolled = true;
                        break;
                    }
                    mapScrolled = false;
                    break;
                }
                case 1:
                {
                    if (GameState.mapOffsetY - moveStep > 320
                            - GameState.tileMap.pixelHeight)
                    {
                        GameState.mapOffsetY -= moveStep;
                        mapScrolled = true;
                        break;
                    }
                    if (GameState.tileMap.pixelHeight > 320
                            && 320 - GameState.mapOffsetY != GameState.tileMap.pixelHeight)
                    {
                        GameState.mapOffsetY -= GameState.tileMap.pixelHeight - 320
                                + GameState.mapOffsetY;
                        mapScrolled = true;
                        break;
                    }
                    mapScrolled = false;
                    break;
                }
                case -1:
                {
                    if (GameState.mapOffsetY + moveStep <= 0)
                    {
                        GameState.mapOffsetY += moveStep;
                        mapScrolled = true;
                        break;
                    }
                    if (GameState.tileMap.pixelHeight > 320 && GameState.mapOffsetY != 0)
                    {
                        GameState.mapOffsetY -= GameState.mapOffsetY;
                        mapScrolled = true;
                        break;
                    }
                    mapScrolled = false;
                    break;
                }
                default:
                {
                    mapScrolled = true;
                    break;
                }
            }
            if (mapScrolled)
            {
                GameState.heroUnit.step(stepDirection);
            }
            else
            {
                GameState.heroUnit.moveDirection(stepDirection, 0, 0, 240, 320);
            }
        }
        else
        {
            GameState.heroUnit.moveDirection(stepDirection, 0, 0, 240, 320);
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
    
    private void showDialogAt(final String speakerName, final String dialogText, final int dialogMode)
    {
        GameState.heroWalking = false;
        BattleCanvas.inputLocked = false;
        BattleCanvas.pageTextIndex = 0;
        BattleCanvas.rowsShown = 0;
        BattleCanvas.shownChars = 0;
        BattleCanvas.dialogDone = false;
        BattleCanvas.title = speakerName;
        final int actorId = findActorId(speakerName);
        final Unit unit = this.getActor(actorId);
        if (BattleCanvas.portraitImage == null)
        {
            if (unit.typeIndex == 0)
            {
                BattleCanvas.portraitImage = DrawUtil.loadImage("/head/say0.png");
            }
            else if (unit.typeIndex == 1)
            {
                BattleCanvas.portraitImage = DrawUtil.loadImage("/head/say1.png");
            }
            else if (unit.typeIndex == 2)
            {
                BattleCanvas.portraitImage = DrawUtil.loadImage("/head/say2.png");
            }
            else if (unit.typeIndex == 3)
            {
                BattleCanvas.portraitImage = DrawUtil.loadImage("/head/say3.png");
            }
        }
        BattleCanvas.dialogLines = DrawUtil.wrapText(dialogText, 190);
        if (dialogMode >= 0)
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
    
    public final void showText(final String shownText, final int textTimeout, final boolean b)
    {
        queueText(shownText, textTimeout, false, false);
    }
    
    private static void queueText(final String messageText, final int messageTimeout,
            final boolean keepMessageOpen, final boolean pauseWhileShown)
    {
        final MessageRequest messageRequest = new MessageRequest(messageText, messageTimeout,
                keepMessageOpen, pauseWhileShown);
        if (BattleCanvas.activeMenu == null)
        {
            messageRequest.show();
            return;
        }
        BattleCanvas.messageQueue.addElement(messageRequest);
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
                && (unit.contains(BattleCanvas.savedPosX + GameState.heroUnit.hitX, BattleCanvas.savedPosY + GameState.heroUnit.hitY)
                        || unit.contains(BattleCanvas.savedPosX + GameState.heroUnit.hitX,
                                BattleCanvas.savedPosY + GameState.heroUnit.hitY + GameState.heroUnit.hitH)
                        || unit.contains(BattleCanvas.savedPosX + GameState.heroUnit.hitX + GameState.heroUnit.hitW,
                                BattleCanvas.savedPosY + GameState.heroUnit.hitY + GameState.heroUnit.hitH) || unit
                        .contains(BattleCanvas.savedPosX + GameState.heroUnit.hitX + GameState.heroUnit.hitW, BattleCanvas.savedPosY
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
    
    private static void panCamera(final int offsetX, final int offsetY,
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
        BattleCanvas.placeName = lastMessage;
        BattleCanvas.tickCount = 0;
        BattleCanvas.splashImage = DrawUtil.loadImage("/menu/loading.png");
        BattleCanvas.barImage = DrawUtil.loadImage("/menu/loading_block.png");
    }
    
    private static void finishLoading()
    {
        if (BattleCanvas.loadedFromSave)
        {
            BattleCanvas.loadedFromSave = false;
            GameState.mapOffsetX = BattleCanvas.savedX;
            GameState.mapOffsetY = BattleCanvas.savedY;
            GameState.heroUnit.posX = BattleCanvas.savedPosX;
            GameState.heroUnit.posY = BattleCanvas.savedPosY;
            GameState.heroUnit.offsetX = BattleCanvas.savedOffsetX;
            GameState.heroUnit.offsetY = BattleCanvas.savedOffsetY;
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
    
    private static boolean loadMap(final String pakPath)
    {
        BattleCanvas.requestedPackName = pakPath;
        if (BattleCanvas.lastMapPath.compareTo(pakPath) == 0)
        {
            return true;
        }
        clearActors();
        BattleCanvas.currentScript = null;
        System.gc();
        BattleCanvas.lastMapPath = pakPath;
        BattleCanvas.currentScript = new ResourcePack(pakPath);
        ScriptRunner.runState = 1;
        return true;
    }
    
    private void learnSkill(final byte index, final byte learnedSkill, final boolean announceSkill)
    {
    	int nextSkillSlot = BattleCanvas.lastSkillIndex[index];
    	++nextSkillSlot;
        if (nextSkillSlot < BattleCanvas.learnedSkills[index].length)
        {
            BattleCanvas.learnedSkills[index][nextSkillSlot] = learnedSkill;
            BattleCanvas.lastSkillIndex[index]++;
        }
        if (announceSkill)
        {
            final String s = new StringBuffer().append(BattleCanvas.dataBank.names[index]).append("领悟了").append("[").append(BattleCanvas.skillTable.names[learnedSkill]).append("]。").toString();
            queueText(s, 500, false, false);
        }
    }
    
    public final void addItem(final int gainedItem, final boolean announceItem)
    {
        if (gainedItem >= 0 && gainedItem < BattleCanvas.itemCounts.length)
        {
            if (BattleCanvas.itemCounts[gainedItem] < 99)
            {
                BattleCanvas.itemCounts[gainedItem]++;
            }
            if (announceItem)
            {
                final String details = "得到：" + BattleCanvas.itemTable.names[gainedItem];
                queueText(details, 2000, false, false);
            }
        }
    }
    
    private void consumeItems(final String resultVar, final int productItem, final int ingredientCount,
            final String craftLine)
    {
        if (BattleCanvas.isTampered8())
        {
            return;
        }
        final int[] ingredients = new int[ingredientCount];
        boolean hasAllIngredients = true;
        for (int i = 0; i < ingredientCount; ++i)
        {
            ingredients[i] = this.getIntArg(craftLine, i + 4);
        }
        BattleCanvas.recountItems();
        for (int i = 0; i < ingredientCount; ++i)
        {
            --BattleCanvas.itemCountsView[ingredients[i]];
            if (BattleCanvas.itemCountsView[ingredients[i]] < 0)
            {
                hasAllIngredients = false;
            }
        }
        if (hasAllIngredients)
        {
            this.addItem(productItem, false);
            for (int i = 0; i < ingredientCount; ++i)
            {
                --BattleCanvas.itemCounts[ingredients[i]];
            }
            setVar(resultVar, 1);
            return;
        }
        setVar(resultVar, 0);
    }
    
    private static void decrementItem(final int decrementedItem)
    {
        --BattleCanvas.itemCounts[decrementedItem];
        if (BattleCanvas.itemCounts[decrementedItem] < 0)
        {
            BattleCanvas.itemCounts[decrementedItem] = 0;
        }
    }
    
    private void levelUpTimes(final int levelledHero, final int levelCount)
    {
        for (int i = 0; i < levelCount; ++i)
        {
            this.levelUpUnit(levelledHero);
        }
    }
    
    private static void resetUnit(final int resetHeroType)
    {
        BattleCanvas.expArray[resetHeroType] = 0L;
        BattleCanvas.levelBaseExp[resetHeroType] = 0L;
        BattleCanvas.expTotalArray[resetHeroType] = 0L;
        BattleCanvas.heroLevels[resetHeroType] = 1;
        BattleCanvas.hpCurrent[resetHeroType] = BattleCanvas.dataBank.startHp[resetHeroType];
        BattleCanvas.hpMax[resetHeroType] = BattleCanvas.hpCurrent[resetHeroType];
        BattleCanvas.mpCurrent[resetHeroType] = BattleCanvas.dataBank.startMp[resetHeroType];
        BattleCanvas.mpMax[resetHeroType] = BattleCanvas.mpCurrent[resetHeroType];
        BattleCanvas.heroSpeed[resetHeroType] = BattleCanvas.dataBank.startTurnSpeed[resetHeroType];
        BattleCanvas.defB[resetHeroType] = BattleCanvas.dataBank.startUnusedStat[resetHeroType];
        BattleCanvas.heroAttack[resetHeroType] = BattleCanvas.dataBank.startAttackValue[resetHeroType];
        BattleCanvas.heroDefense[resetHeroType] = BattleCanvas.dataBank.startDefenseValue[resetHeroType];
        for (int j = 0; j < BattleCanvas.learnedSkills[resetHeroType].length; ++j)
        {
            BattleCanvas.learnedSkills[resetHeroType][j] = -1;
        }
        BattleCanvas.lastSkillIndex[resetHeroType] = -1;
        BattleCanvas.speedBuffTimer[resetHeroType] = 0;
        BattleCanvas.defenseBuffTimer[resetHeroType] = 0;
        BattleCanvas.attackBuffTimer[resetHeroType] = 0;
    }
    
    public final void levelUpUnit(final int id)
    {
        BattleCanvas.expTotalArray[id] = BattleCanvas.expForNextLevel(id);
        BattleCanvas.heroLevels[id]++;
        setVar("level", BattleCanvas.heroLevels[0]);
        // growth percentages for hp, mp, attack and defense
        final int[] growthPercents = new int[4];
        switch (id)
        {
            case 0:
            {
                growthPercents[0] = 108;
                growthPercents[1] = 108;
                growthPercents[2] = 110;
                growthPercents[3] = 108;
                break;
            }
            case 1:
            {
                growthPercents[0] = 108;
                growthPercents[1] = 108;
                growthPercents[2] = 110;
                growthPercents[3] = 108;
                break;
            }
            case 2:
            {
                growthPercents[0] = 108;
                growthPercents[1] = 108;
                growthPercents[2] = 110;
                growthPercents[3] = 108;
                break;
            }
            case 3:
            {
                growthPercents[0] = 108;
                growthPercents[1] = 108;
                growthPercents[2] = 110;
                growthPercents[3] = 108;
                break;
            }
            default:
            {
                break;
            }
        }
        for (int i = 0; i < 4; ++i)
        {
            BattleCanvas.applyItemStats(id,BattleCanvas.equippedItems[id][i], -1);
        }
        BattleCanvas.hpMax[id] = BattleCanvas.hpMax[id] * growthPercents[0] / 100;
        BattleCanvas.mpMax[id] = BattleCanvas.mpMax[id] * growthPercents[1] / 100;
        BattleCanvas.heroAttack[id] = BattleCanvas.heroAttack[id] * growthPercents[2] / 100;
        BattleCanvas.heroDefense[id] = BattleCanvas.heroDefense[id] * growthPercents[3] / 100;
        for (int i = 0; i < 4; ++i)
        {
            BattleCanvas.applyItemStats(id,BattleCanvas.equippedItems[id][i], 1);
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
    
    private void removeActor(int removedActorId)
    {
        BattleCanvas.facedActorId = -1;
        final int indexOfActor = findActorIndex(removedActorId);
        if (indexOfActor < 0)
        {
            return;
        }
        BattleCanvas.logMessage(((Unit) ScriptRunner.actors.elementAt(indexOfActor)).spriteName);
        ((Unit) ScriptRunner.actors.elementAt(indexOfActor)).map.release();
        ((Unit) ScriptRunner.actors.elementAt(indexOfActor)).map = null;
        ScriptRunner.actors.removeElementAt(indexOfActor);
    }
    
    private void setUnitTarget(int index, final int walkDirection, final int tileSteps,
            final boolean b)
    {
        if (BattleCanvas.isTampered8())
        {
            return;
        }
        ScriptRunner.movers[index].skipMove = b;
        ScriptRunner.movers[index].direction = walkDirection;
        ScriptRunner.movers[index].timer = 0;
        final int moveStep = this.getActor(ScriptRunner.movers[index].walkerId).moveStep;
        if (ScriptRunner.movers[index].walkerId != 0)
        {
            this.getActor(ScriptRunner.movers[index].walkerId).facingDirection = (byte) walkDirection;
        }
        ScriptRunner.movers[index].limit = tileSteps * (GameState.tileMap.tileWidth / moveStep) - 1;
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
                    BattleCanvas.activeUnits.addElement(unit);
                }
            }
            else
            {
                BattleCanvas.activeUnits.addElement(unit);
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
    
    private static void showOverlay(final boolean show, final String path,
            final int x, final int y, final int imageTransform,
            final int shiftDirection, final boolean rawPosition)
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
        BattleCanvas.imageY[BattleCanvas.imageCount] = imageTransform;
        BattleCanvas.imageFlags[BattleCanvas.imageCount] = shiftDirection;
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
        BattleCanvas.roundCount = 0;
        BattleCanvas.roundScriptRound = -1;
        BattleCanvas.stepsSinceBattle = 0;
        ScriptRunner.runState = 0;
        ScriptRunner.scriptLines.removeAllElements();
        BattleCanvas.sceneEnemyIds[0] = 0;
        ScriptRunner.bossData.ids[0] = 0;
        ScriptRunner.bossData.ids[1] = -1;
        ScriptRunner.bossData.ids[2] = -1;
    }
    
    private static void startScene(final int[] enemies)
    {
        BattleCanvas.nextState = 24;
        CondorHeroMidlet.mainCanvas.setAction(24);
        BattleCanvas.roundCount = 0;
        BattleCanvas.roundScriptRound = -1;
        BattleCanvas.stepsSinceBattle = 0;
        ScriptRunner.runState = 0;
        ScriptRunner.scriptLines.removeAllElements();
        ScriptRunner.bossData.ids[0] = enemies[0];
        ScriptRunner.bossData.ids[1] = enemies[1];
        ScriptRunner.bossData.ids[2] = enemies[2];
        BattleCanvas.sceneEnemyIds = enemies;
    }
    
    private static void forgetSkill(final byte index)
    {
        BattleCanvas.learnedSkills[index][BattleCanvas.lastSkillIndex[index]] = -1;
        BattleCanvas.lastSkillIndex[index]--;
    }
    
    private static void showMessage(final String text)
    {
        BattleCanvas.inputLocked = true;
        CondorHeroMidlet.mainCanvas.setMessage(text, 3);
        ScriptRunner.runState = 2;
    }
    
    private static void setSparklesOn(final boolean showSparkles)
    {
        BattleCanvas.sparklesOn = showSparkles;
    }
    
    private static void setDustOn(final boolean showDust)
    {
        BattleCanvas.dustOn = showDust;
    }
    
    private static void setLeavesOn(final boolean showLeaves)
    {
        BattleCanvas.leavesOn = showLeaves;
        if (!showLeaves)
        {
            LeafParticle.leafImage = null;
        }
    }
    
    private static void playActorAction(final int actorSlotIndex, final int actionIndex)
    {
        BattleCanvas.inputLocked = true;
        ScriptRunner.runState = 2;
        ((Unit) ScriptRunner.actors.elementAt(actorSlotIndex)).playingAction = true;
        ((Unit) ScriptRunner.actors.elementAt(actorSlotIndex)).scriptAction = actionIndex;
    }
    
    public final boolean canMoveTo(final Unit movingUnit)
    {
        if (movingUnit.unitId == 0)
        {
            BattleCanvas.nextCellId = -1;
        }
        BattleCanvas.nextCellBlocked = false;
        int px = movingUnit.posX + movingUnit.hitX;
        int py = movingUnit.posY + movingUnit.hitY;
        int bx = movingUnit.posX;
        int by = movingUnit.posY;
        switch (movingUnit.facingDirection)
        {
            case -2:
            {
                px += movingUnit.moveStep;
                bx += movingUnit.moveStep;
                break;
            }
            case -1:
            {
                py += movingUnit.moveStep;
                by += movingUnit.moveStep;
                break;
            }
            case 1:
            {
                py -= movingUnit.moveStep;
                by -= movingUnit.moveStep;
                break;
            }
            case 2:
            {
                px -= movingUnit.moveStep;
                bx -= movingUnit.moveStep;
                break;
            }
            default:
            {
                break;
            }
        }
        final int width = movingUnit.spriteWidth;
        final int height = movingUnit.spriteHeight;
        if (bx >= 0 && by >= 0 && bx + width < GameState.tileMap.pixelWidth && by + height < GameState.tileMap.pixelHeight)
        {
            final int tileCell = tileIndex(px + movingUnit.hitW / 2, py);
            if (movingUnit.unitId == 0)
            {
                BattleCanvas.nextCellId = tileCell;
            }
            if (!GameState.tileMap.isPassable(tileCell))
            {
                BattleCanvas.nextCellBlocked = true;
                return false;
            }
            final int tileCell2 = tileIndex(px + movingUnit.hitW / 2, py + movingUnit.hitH);
            if (movingUnit.unitId == 0)
            {
                BattleCanvas.nextCellId = tileCell2;
            }
            if (!GameState.tileMap.isPassable(tileCell2))
            {
                BattleCanvas.nextCellBlocked = true;
                return false;
            }
            final int tileCell3 = tileIndex(px, py + movingUnit.hitH / 2);
            if (movingUnit.unitId == 0)
            {
                BattleCanvas.nextCellId = tileCell3;
            }
            if (!GameState.tileMap.isPassable(tileCell3))
            {
                BattleCanvas.nextCellBlocked = true;
                return false;
            }
            final int tileCell4 = tileIndex(px + movingUnit.hitW, py + movingUnit.hitH / 2);
            if (movingUnit.unitId == 0)
            {
                BattleCanvas.nextCellId = tileCell4;
            }
            if (!GameState.tileMap.isPassable(tileCell4))
            {
                BattleCanvas.nextCellBlocked = true;
                return false;
            }
            final int tileCell5 = tileIndex(px, py);
            if (movingUnit.unitId == 0)
            {
                BattleCanvas.nextCellId = tileCell5;
            }
            if (!GameState.tileMap.isPassable(tileCell5))
            {
                BattleCanvas.nextCellBlocked = true;
                return false;
            }
            final int tileCell6 = tileIndex(px + movingUnit.hitW, py);
            if (movingUnit.unitId == 0)
            {
                BattleCanvas.nextCellId = tileCell6;
            }
            if (!GameState.tileMap.isPassable(tileCell6))
            {
                BattleCanvas.nextCellBlocked = true;
                return false;
            }
            final int tileCell7 = tileIndex(px + movingUnit.hitW, py + movingUnit.hitH);
            if (movingUnit.unitId == 0)
            {
                BattleCanvas.nextCellId = tileCell7;
            }
            if (!GameState.tileMap.isPassable(tileCell7))
            {
                BattleCanvas.nextCellBlocked = true;
                return false;
            }
            final int tileCell8 = tileIndex(px, py + movingUnit.hitH);
            if (movingUnit.unitId == 0)
            {
                BattleCanvas.nextCellId = tileCell8;
            }
            if (!GameState.tileMap.isPassable(tileCell8))
            {
                BattleCanvas.nextCellBlocked = true;
                return false;
            }
            final int tileCell9 = tileIndex(px + movingUnit.hitW / 2, py + movingUnit.hitH / 2);
            if (movingUnit.unitId == 0)
            {
                BattleCanvas.nextCellId = tileCell9;
            }
            if (!GameState.tileMap.isPassable(tileCell9))
            {
                BattleCanvas.nextCellBlocked = true;
                return false;
            }
            boolean clearOfActors = true;
            for (int i = 0; i < ScriptRunner.actors.size(); ++i)
            {
                final Unit unit = (Unit) ScriptRunner.actors.elementAt(i);
                if ((!unit.inParty || i <= 0) && !unit.equals(movingUnit) && isOnScreen(unit))
                {
                    if (unit.contains(px, py))
                    {
                        clearOfActors = false;
                    }
                    else if (unit.contains(px + movingUnit.hitW, py))
                    {
                        clearOfActors = false;
                    }
                    else if (unit.contains(px, py + movingUnit.hitH))
                    {
                        clearOfActors = false;
                    }
                    else if (unit.contains(px + movingUnit.hitW, py + movingUnit.hitH))
                    {
                        clearOfActors = false;
                    }
                    else if (unit.contains(px + movingUnit.hitW / 2,py + movingUnit.hitH / 2))
                    {
                        clearOfActors = false;
                    }
                    if (!clearOfActors)
                    {
                        if (movingUnit.equals(GameState.heroUnit))
                        {
                            BattleCanvas.facedActorId = unit.unitId;
                            if (this.getActor(BattleCanvas.facedActorId) != null && ScriptRunner.runState == 0
                                    && BattleCanvas.battleMenu == null && this.getActor(BattleCanvas.facedActorId).canAct)
                            {
                                if (GameState.heroUnit.maxHealth > 0)
                                {
                                    loadScript(BattleCanvas.currentScript,this.getActor(BattleCanvas.facedActorId).displayName);
                                }
                                ScriptRunner.runState = 1;
                            }
                        }
                        BattleCanvas.blockedByActor = true;
                        return false;
                    }
                }
            }
            return true;
        }
        if (movingUnit.unitId == 0)
        {
            BattleCanvas.facedActorId = -1;
        }
        return false;
    }
    
    public static int tileIndex(final int x, final int y)
    {
        return y / GameState.tileMap.tileHeight * GameState.tileMap.columns + x / GameState.tileMap.tileWidth;
    }
    
    public static boolean isOnScreen(final Unit checkedUnit)
    {
        return checkedUnit.posX + checkedUnit.spriteWidth > Math.abs(GameState.mapOffsetX) && checkedUnit.posY + checkedUnit.spriteHeight > Math.abs(GameState.mapOffsetY) && checkedUnit.posX < Math.abs(GameState.mapOffsetX) + 240 && checkedUnit.posY < Math.abs(GameState.mapOffsetY) + 320;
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
    
    public final Unit getActor(final int actorUnitId)
    {
        try
        {
            final int actorIndex = findActorIndex(actorUnitId);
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
    
    private static int findActorIndex(final int wantedId)
    {
        for (int i = 0; i < ScriptRunner.actors.size(); ++i)
        {
            if (((Unit) ScriptRunner.actors.elementAt(i)).unitId == wantedId)
            {
                return i;
            }
        }
        return -1;
    }
    
    private static int findActorSlot(final int wantedType, final int listKind)
    {
        Vector vector = ScriptRunner.actors;
        if (listKind == 0)
        {
            vector = BattleCanvas.activeUnits;
        }
        for (int i = 0; i < vector.size(); ++i)
        {
            if (wantedType == ((Unit) vector.elementAt(i)).typeIndex)
            {
                return i;
            }
        }
        return -1;
    }
    
    private boolean evalCondition(final String s)
    {
        boolean conditionMet = true;
        final int andPos = s.indexOf("&&");
        final int orPos = s.indexOf("||");
        String leftCondition = "";
        String rightCondition = "";
        if (andPos > 0)
        {
            leftCondition = s.substring(0, andPos).trim();
            rightCondition = s.substring(andPos + 2, s.length()).trim();
        }
        if (orPos > 0)
        {
            leftCondition = s.substring(0, orPos).trim();
            rightCondition = s.substring(orPos + 2, s.length()).trim();
        }
        if (andPos > 0)
        {
            if (evalComparison(leftCondition) && evalComparison(rightCondition))
            {
                conditionMet = true;
            }
            else
            {
                conditionMet = false;
            }
        }
        else if (orPos > 0)
        {
            if (evalComparison(leftCondition) || evalComparison(rightCondition))
            {
                conditionMet = true;
            }
            else
            {
                conditionMet = false;
            }
        }
        else
        {
            conditionMet = evalComparison(s);
        }
        return conditionMet;
    }
    
    private static boolean evalComparison(final String s)
    {
        boolean comparisonMet = false;
        // operators: "]" means >=, "[" means <=
        final String[] comparators = { "<", "=", ">", "!", "]", "[" };
        int comparatorIndex = 0;
        int comparatorPos = 0;
        for (int i = 0; i < comparators.length; ++i)
        {
            comparatorPos = s.indexOf(comparators[i]);
            if (comparatorPos >= 0)
            {
                comparatorIndex = i;
                break;
            }
        }
        if (comparatorPos < 0)
        {
            comparisonMet = false;
            return comparisonMet;
        }
        int leftOperand = getVar(s.substring(0, comparatorPos));
        int rightOperand = getVar(s.substring(comparatorPos + 1, s.length()));
        if (getVar(s.substring(comparatorPos + 1, s.length())) == 0)
        {
            rightOperand = parseIntOrZero(s.substring(comparatorPos + 1, s.length()));
        }
        switch (comparatorIndex)
        {
            case 5:
            {
                if (leftOperand <= rightOperand)
                {
                    comparisonMet = true;
                    break;
                }
                comparisonMet = false;
                break;
            }
            case 4:
            {
                if (leftOperand >= rightOperand)
                {
                    comparisonMet = true;
                    break;
                }
                comparisonMet = false;
                break;
            }
            case 3:
            {
                if (leftOperand != rightOperand)
                {
                    comparisonMet = true;
                    break;
                }
                comparisonMet = false;
                break;
            }
            case 2:
            {
                if (leftOperand > rightOperand)
                {
                    comparisonMet = true;
                    break;
                }
                comparisonMet = false;
                break;
            }
            case 1:
            {
                if (leftOperand == rightOperand)
                {
                    comparisonMet = true;
                    break;
                }
                comparisonMet = false;
                break;
            }
            case 0:
            {
                if (leftOperand < rightOperand)
                {
                    comparisonMet = true;
                    break;
                }
                comparisonMet = false;
                break;
            }
            default:
            {
                comparisonMet = true;
                break;
            }
        }
        return comparisonMet;
    }
    
    private static int parseDirection(final String s)
    {
        int parsedDirection = 0;
        if (s.compareTo("u") == 0)
        {
            parsedDirection = -1;
        }
        else if (s.compareTo("r") == 0)
        {
            parsedDirection = 2;
        }
        else if (s.compareTo("l") == 0)
        {
            parsedDirection = -2;
        }
        else if (s.compareTo("d") == 0)
        {
            parsedDirection = 1;
        }
        return parsedDirection;
    }
    
    private boolean enterMap(final String mapFile, final String title)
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
        BattleCanvas.rightHeld = false;
        BattleCanvas.leftHeld = false;
        BattleCanvas.downHeld = false;
        BattleCanvas.keyUpFlag = false;
        BattleCanvas.autoPlay = false;
        BattleCanvas.scriptEncountersOn = false;
        BattleCanvas.encountersOn = false;
        GameState.mapOffsetY = 0;
        GameState.mapOffsetX = 0;
        BattleCanvas.stepsSinceBattle = 0;
        BattleCanvas.encountersAllowed = true;
        GameState.heroWalking = false;
        setVar("money", BattleCanvas.money);
        System.gc();
        BattleCanvas.mapScriptName = ScriptRunner.currentScript;
        BattleCanvas.nextUnitId = 0;
        GameState.heroUnit.reset();
        ScriptRunner.actors.addElement(GameState.heroUnit);
        BattleCanvas.activeUnits.addElement(GameState.heroUnit);
        GameState.tileMap = null;
        GameState.tileMap = new TileMap(BattleCanvas.currentScript, mapFile, 240,
                320, true);
        BattleCanvas.mapImageName = title;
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
        int fieldCount = 1;
        for (int commaIndex = s.indexOf(",", 0); commaIndex >= 0; commaIndex = s.indexOf(",", commaIndex + 1))
        {
            ++fieldCount;
        }
        return fieldCount;
    }
    
    private String getArg(final String s, final int argNumber)
    {
        try
        {
            String argsText = s.substring(1, s.length()).trim();
            if (argsText.length() <= 0)
            {
                return null;
            }
            argsText = argsText + ",";
            return splitArg(argsText, argNumber, ",");
        }
        catch (Exception ex)
        {
            return null;
        }
    }
    
    private boolean getBoolArg(final String s, final int n)
    {
        boolean argIsTrue = false;
        try
        {
            if (this.getArg(s, n).toLowerCase().compareTo("true") == 0)
            {
                argIsTrue = true;
            }
            else
            {
                argIsTrue = false;
            }
        }
        catch (Exception ex)
        {
            argIsTrue = false;
        }
        return argIsTrue;
    }
    
    private int getIntArg(final String s, final int n)
    {
        int argValue = 0;
        try
        {
            final String argText = this.getArg(s, n).trim();
            if (indexOfVar(argText) >= 0)
            {
                argValue = getVar(argText);
            }
            else
            {
                argValue = parseIntOrZero(this.getArg(s, n));
            }
        }
        catch (Exception ex)
        {
            argValue = 0;
        }
        return argValue;
    }
    
    public static void setVar(final String targetVar, final int value)
    {
        ScriptRunner.varValues[indexOfVar(targetVar)] = value;
    }
    
    private static String splitArg(final String s, final int fieldNumber,
            final String fieldSeparator)
    {
        if (fieldNumber <= 0)
        {
            return null;
        }
        int fieldStart = 0;
        int fieldEnd = 0;
        for (int i = 0; i < fieldNumber; ++i)
        {
            if (i == 0)
            {
                fieldStart = fieldEnd;
            }
            else
            {
                fieldStart = fieldEnd + fieldSeparator.length();
            }
            if (fieldStart >= s.length())
            {
                return null;
            }
            fieldEnd = s.indexOf(fieldSeparator, fieldStart);
        }
        if (fieldEnd == -1)
        {
            return s.substring(fieldStart);
        }
        return s.substring(fieldStart, fieldEnd);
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
    
    private static int indexOfVar(final String wantedVar)
    {
        final String lowerCase = wantedVar.toLowerCase();
        for (int i = 0; i < ScriptRunner.varCount; ++i)
        {
            if (ScriptRunner.varNames[i].compareTo(lowerCase) == 0)
            {
                return i;
            }
        }
        return -1;
    }
    
    public static int getVar(final String varName)
    {
        final String lowerCase = varName.toLowerCase();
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
