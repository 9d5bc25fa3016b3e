/*
 * Holds the program's shared state as public static fields, which any class reads and writes with
 * no instance and no locking. Player values such as gold and skills are kept as strings, while
 * screen size, counters and timestamps are ints and longs. Most of the file is fixed lookup data
 * in string tables whose first column is a scene id: action codes to scenes and scene names, then,
 * for each map region, a link table, a layout table of labelled boxes and an int table of straight
 * line segments.
 */
package unnamed;

public class GameData {
    // String fields
    public static String defaultSeat = "333";
    /**
     * An empty string rather than null lets equals, length or concatenation run on these before
     * they are set.
     */
    public static String hostAddress = "";
    public static String serverMessage = "";
    public static String userName = "";
    public static String accountName = "";
    public static String playerId = "";
    public static String versionText = "";
    public static String titleText = "";
    public static String statusText = "";
    public static String nameText = "";
    /**
     * Numeric values such as this one, gold and weaponSkill are held as strings, so parse them
     * before doing arithmetic.
     */
    public static String roomCapacity = "10";
    public static String infoText = "";
    public static String dialogText = "";
    public static String gold = "1000";
    public static String hintText = "";
    public static String weaponSkill = "0";
    public static String skill = "0";
    public static String prefixText = "";
    public static String joinText = "";
    public static String skillLevel = "0";
    public static String weaponSkillLevel = "0";
    public static String exp = "0";
    public static String balance = "0";
    public static String userToken = "";
    public static String noneLabel = "\u65e0";
    public static String sessionToken = "";
    public static String lastMessage = "";
    public static String primaryServerUrl = "socket://203.0.113.10:8338";
    public static String backupServerUrl = "socket://172.16.21.64:8338";
    /**
     * This and bufferText have no initializer and start null, unlike the empty strings around
     * them; concatenating one gives the text "null", and calling a method on it throws
     * NullPointerException.
     */
    public static String pendingData;
    public static String bufferText;
    public static String keyText = "";
    public static String focusText = "";
    /**
     * The value ends in a space, so text appended to it is kept one space apart from the header.
     */
    public static String packetHeader = "Gw1 ";
    public static String rawResponse = "";
    public static String messageText = "";
    public static String lastSceneName = "";

    // int fields
    public static int screenWidth = 240;
    /**
     * With screenWidth's 240 this gives 240 by 320, yet coordinates in sceneLayout and
     * pathSegments reach x=395.
     */
    public static int screenHeight = 320;
    public static int sceneIndex = 0;
    public static int maxHp = 0;
    /**
     * Starts at -1, which no table uses as an id, since every scene id is positive and 0 means no
     * link.
     */
    public static int currentSceneId = -1;
    public static int clickCounter = 0;
    public static int hpValue;
    public static int damageValue = 0;
    /**
     * -1 means nothing is selected; indexing an array with it throws
     * ArrayIndexOutOfBoundsException, so test it for >= 0 first.
     */
    public static int selectedIndex = -1;
    public static int defenseValue = 0;
    public static int speedValue = 0;
    public static int focusIndex = -1;
    /**
     * In seconds: compared with millisecond clock values, 30 stands for 30000.
     */
    public static int timeoutSeconds = 30;
    public static int rankValue = 0;
    public static int pageNumber = 0;
    public static int roundCount = 0;
    public static int levelIndex = 0;
    public static int retryCount = 0;
    public static int hitCount = 0;
    public static int turnCount = 0;
    public static int eventCount = 0;

    // long fields
    public static long startTime;
    /**
     * Like the other longs without an initializer, this is 0 until assigned.
     */
    public static long endTime;
    public static long lastTickTime;
    public static long pauseTime;
    public static long elapsedTime;
    public static long deadlineTime;
    public static long startTimeSend;

    // boolean fields
    public static boolean adEnabled = false;
    public static boolean soundEnabled = false;
    public static boolean isRunning;
    public static boolean isStarted;
    public static boolean isPaused;
    public static boolean isFinished;
    public static boolean isPlaying;
    public static boolean isEnabled;
    public static boolean isLoaded;
    public static boolean isLoading;
    public static boolean isOnline;
    public static boolean isActive;
    /** Volatile: MessageCanvas2's 下一页 spins on it until the writer thread has sent. */
    public static volatile boolean isSelected;
    public static boolean isAwake;
    public static boolean isReady;
    public static boolean isTouched;
    public static boolean isBusy;
    public static boolean isDead;
    public static boolean hasReward;
    public static boolean isShown;
    public static boolean isFailed;
    public static boolean isSuccess;
    public static boolean isWaiting;
    public static boolean isMoving;
    public static boolean isDirty;
    public static boolean isMuted;
    public static boolean isRecording;
    public static boolean isSaved;
    public static boolean isTimeout;
    public static boolean isCancelled;
    public static boolean isLoggedIn;
    public static boolean isOpen;
    public static boolean isChecked;
    public static boolean isRepeat;
    public static boolean isSwitched;
    public static boolean isNewGame;
    public static boolean isConnecting;
    public static boolean isMarked;
    public static boolean isConfirmed;
    public static boolean isWin;
    public static boolean isCharged;
    public static boolean isLocked;
    public static boolean isSkipped;
    public static boolean isTaskRunning;
    public static boolean isSpecial;
    public static boolean isRefreshing;
    public static boolean isDrawn;
    public static boolean isFull;
    public static boolean isInvited;
    public static boolean isHidden;
    public static boolean isEmpty;
    public static boolean isBlocked;
    public static boolean isVip;
    public static boolean isPlayable;
    public static boolean isRed;
    public static boolean isHighlighted;
    public static boolean isSent;
    public static boolean isCaptured;
    public static boolean isPrivate;
    public static boolean isVisible;
    public static boolean isExpanded;
    public static boolean isQueued;
    /**
     * The only flag here that starts true; all the others start false, explicitly or by default.
     */
    public static boolean isFirstRun = true;
    public static boolean isSynced;
    public static boolean isPending = false;
    public static boolean isHeld;
    public static boolean isVisitor;
    public static boolean isBanned;
    public static boolean isDone;
    public static boolean isScrolling;
    public static boolean readEnabled;
    public static boolean isConfirmSent;

    // menu items
    public static String[] menuItems = null;

    // action code, action label, scene id
    public static String[][] actionTable = {
        {"290","取/存钱","29"},
        {"240","一掷千金","24"},
        {"241","猜单双","24"},
        {"242","轮盘赌","24"},
        {"160","占卜","16"},
        {"302","连连看","30"},
        {"303","寻宝","30"},
        {"140","买装备","14"},
        {"260","消息","26"},
        {"261","发送信息","26"},
        {"262","排行榜","26"},
        {"1120","吃饭","112"},
        {"3060","吃饭","306"},
        {"2100","吃饭","210"},
        {"1170","拜师","117"},
        {"1171","学拳法","117"},
        {"11710","学兵器","117"},
        {"1172","叛师","117"},
        {"1130","拜师","113"},
        {"1131","学拳法","113"},
        {"11310","学兵器","113"},
        {"1132","叛师","113"},
        {"1100","拜师","110"},
        {"1101","学拳法","110"},
        {"11010","学兵器","110"},
        {"1102","叛师","110"},
        {"2110","拜师","211"},
        {"2111","学拳法","211"},
        {"21110","学兵器","211"},
        {"2112","叛师","211"},
        {"2010","拜师","201"},
        {"2011","学拳法","201"},
        {"20110","学兵器","201"},
        {"2012","叛师","201"},
        {"2070","拜师","207"},
        {"2071","学拳法","207"},
        {"20710","学兵器","207"},
        {"2072","叛师","207"},
        {"3080","拜师","308"},
        {"3081","学拳法","308"},
        {"30810","学兵器","308"},
        {"3082","叛师","308"},
        {"3040","拜师","304"},
        {"3041","学拳法","304"},
        {"30410","学兵器","304"},
        {"3042","叛师","304"},
        {"3010","拜师","301"},
        {"3011","学拳法","301"},
        {"30110","学兵器","301"},
        {"3012","叛师","301"},
        {"192","改名","19"},
        {"3000","爬山","300"},
        {"3031","下山","303"},
        {"1030","杀狼","103"},
        {"2040","杀蛇","204"},
        {"3020","杀狐","302"},
        {"1140","修行","114"},
        {"2090","修行","209"},
        {"3070","修行","307"},
        {"270","发布信息","27"},
        {"271","找帅哥","27"},
        {"272","找美女","27"},
        {"70","趣味问答","7"},
        {"230","看笑话","23"}
    };

    /**
     * Every action code in actionTable starts with its scene id: 11710 is scene 117 followed by
     * 10, and 3031 is 303 followed by 1. This list holds 13 of those scene ids, each found in
     * actionTable's third column, but not all of them; 117 and 300 have actions yet are absent
     * here.
     */
    public static String[] actionSceneIds = {"30","306","210","112","23","16","7","27","19","26","14","29","24"};

    // scene id, scene name
    public static String[][] sceneNames = {
        {"14","武器行"},
        {"16","半仙馆"},
        {"23","怡晴书院"},
        {"24","银勾赌场"},
        {"26","悦来客栈"},
        {"29","和记银庄"},
        {"30","背阴巷"},
        {"117","三星洞"},
        {"113","讲经堂"},
        {"112","厨房"},
        {"210","素心斋"},
        {"306","膳房"},
        {"110","三清观"},
        {"211","卧云轩"},
        {"201","玉女峰"},
        {"207","广寒宫"},
        {"308","密室"},
        {"304","玄冥宫"},
        {"301","千年冰谷"},
        {"19","内务衙门"},
        {"300","长白山脉"},
        {"303","山顶"},
        {"103","狼窟"},
        {"204","月缘湖"},
        {"302","雪莲山"},
        {"114","修武堂"},
        {"209","习舞场"},
        {"307","西武场"},
        {"27","红娘院"},
        {"7","长乐坊"}
    };

    // data tables, empty until loaded
    public static String[][] npcTable;
    /**
     * Neither this nor shopTable nor npcTable has an initializer, so each is null rather than
     * empty until assigned, and reading length or a row first throws NullPointerException.
     */
    public static String[][] itemTable;
    public static String[][] shopTable;

    /**
     * Rows carry an id, a name and a text; the ids run 1 to 5 in order, so a row's index is its id
     * minus 1.
     */
    public static String[][] monsterTable = {
        {"1","桃子桃子","召唤孙悟空出现召唤孙悟空出现召唤孙悟空出现召唤孙悟空出现，出现"},
        {"2","香香蕉蕉","召唤孙悟空出现召唤孙悟空出现召唤孙悟空出现召唤孙悟空出现，出现"},
        {"3","苹果","召唤沙僧出现"},
        {"4","梨","召唤观世音菩萨出现"},
        {"5","桔子","召唤唐僧出现"}
    };

    // scene id, scene name, then four linked scene ids (0 = none)
    public static String[][] sceneLinks = {
        {"1","十字街头","2","3","4","5"},
        {"2","青龙","20","0","1","14"},
        {"3","朱雀","23","25","24","1"},
        {"4","白虎","1","30","0","29"},
        {"5","玄武","16","1","7","8"},
        {"7","长乐坊","5","0","0","0"},
        {"8","承天门","19","5","0","10"},
        {"10","大明宫","0","8","0","0"},
        {"13","含香茶楼","0","2","0","0"},
        {"14","武器行","0","2","0","0"},
        {"16","半仙馆","0","0","5","0"},
        {"19","内务衙门","0","0","8","0"},
        {"20","春明门","201","0","2","300"},
        {"23","怡晴书院","0","0","3","0"},
        {"24","银勾赌场","3","0","0","0"},
        {"25","桃花坊","26","101","27","3"},
        {"26","悦来客栈","0","0","25","0"},
        {"27","红娘院","25","0","0","0"},
        {"29","和记银庄","0","4","0","0"},
        {"30","背阴巷","0","0","0","4"}
    };

    // scene id, x, y, width, height, label
    public static String[][] sceneLayout = {
        {"1","130","175","62","16","十字街头"},
        {"2","223","175","31","16","青龙"},
        {"3","147","235","31","16","朱雀"},
        {"4","65","175","31","16","白虎"},
        {"5","147","115","31","16","玄武"},
        {"7","57","116","46","16","长乐坊"},
        {"8","137","85","46","16","承天门"},
        {"10","137","56","46","16","大明宫"},
        {"14","212","144","46","16","武器行"},
        {"16","217","116","46","16","半仙馆"},
        {"19","223","85","62","20","内务衙门"},
        {"20","316","175","46","16","春明门"},
        {"23","213","235","62","16","怡晴书院"},
        {"24","50","235","62","16","银勾赌场"},
        {"25","137","263","46","16","桃花坊"},
        {"26","213","263","62","16","悦来客栈"},
        {"27","60","263","46","16","红娘院"},
        {"29","52","145","62","16","和记银庄"},
        {"30","60","205","46","16","背阴巷"},
        {"101","120","316","85","16","前往方寸派"},
        {"300","285","56","85","16","前往雪山派"},
        {"201","390","175","70","16","前往月宫"}
    };

    /**
     * In every row either the first and third values match or the second and fourth do, so each
     * row, read as two points, is a horizontal or vertical line. {161,60,161,330} is vertical at
     * x=161 and spans 270.
     */
    public static int[][] pathSegments = {
        {161,60,161,330},{57,122,255,122},{339,60,339,180},
        {84,150,84,220},{238,150,238,180},{70,182,395,182},
        {50,245,265,245},{58,272,265,272},{140,92,225,92}
    };

    /**
     * Same shape as sceneLinks, for another region: id, name and four neighbour ids, with 0 for
     * none. Links are stored at both ends in opposite slots, first with third and second with
     * fourth: 101 lists 110 second, and 110 lists 101 fourth. 25 is a row of sceneLinks, not of
     * this table, and its second slot is 101, which joins the two regions.
     */
    public static String[][] mapNodes = {
        {"101","终南山","103","110","0","25"},
        {"103","狼窟","0","0","101","0"},
        {"110","三清观","0","113","112","101"},
        {"112","厨房","110","0","0","0"},
        {"113","讲经堂","114","117","0","110"},
        {"114","修武堂","0","0","113","0"},
        {"117","三星洞","0","0","0","113"},
        {"118","太极阵","116","0","0","0"}
    };

    /**
     * Same id, x, y, width, height, label columns as sceneLayout. The first row, 25, is the box
     * back to the sceneLinks region and has no mapNodes row. Width follows label length: two
     * characters take 31 and three take 46.
     */
    public static String[][] mapLayout = {
        {"25","80","4","85","16","前往长安城"},
        {"101","97","35","46","16","终南山"},
        {"103","158","35","31","16","狼窟"},
        {"110","97","67","46","16","三清观"},
        {"112","35","67","31","16","厨房"},
        {"113","97","98","46","16","讲经堂"},
        {"114","158","98","46","16","修武堂"},
        {"117","97","128","46","16","三星洞"}
    };

    /**
     * Lines for the mapLayout boxes, in pathSegments' form; {105,45,180,45} runs level at y=45,
     * inside the 35-to-51 band of the boxes for 101 and 103.
     */
    public static int[][] mapSegments = {
        {121,10,121,138},{105,45,180,45},{50,77,105,77},{115,108,180,108}
    };

    /**
     * A third region; 201's third slot is 20, and sceneLinks row 20 names 201 in its first slot,
     * the opposite one.
     */
    public static String[][] townLinks = {
        {"201","玉女峰","204","207","20","0"},
        {"204","月缘湖","0","0","201","0"},
        {"207","广寒宫","0","209","211","201"},
        {"209","习舞场","0","0","210","207"},
        {"210","素心斋","209","0","0","0"},
        {"211","卧云轩","207","0","0","0"}
    };

    /**
     * As in mapLayout, the first row, 20, is the exit box and has no townLinks row.
     */
    public static String[][] townLayout = {
        {"20","10","36","85","16","前往长安城"},
        {"201","105","36","46","16","玉女峰"},
        {"204","167","36","46","16","月缘湖"},
        {"207","105","96","46","16","广寒宫"},
        {"209","105","127","46","16","习舞场"},
        {"210","43","127","46","16","素心斋"},
        {"211","43","96","46","16","卧云轩"}
    };

    /**
     * Lines for townLayout; {145,40,145,136} is vertical at x=145, from y 40 to 136.
     */
    public static int[][] townSegments = {
        {145,40,145,136},{65,45,205,45},{80,105,130,105},{80,136,145,136}
    };

    /**
     * A fourth region; 300 reaches 20 through its second slot, and sceneLinks row 20 names 300 in
     * its fourth slot.
     */
    public static String[][] cityLinks = {
        {"300","长白山脉","0","20","0","301"},
        {"301","千年冰谷","302","300","0","304"},
        {"302","雪莲山","0","0","301","0"},
        {"304","玄冥宫","306","301","307","308"},
        {"306","膳房","0","0","304","0"},
        {"307","西武场","304","0","0","0"},
        {"308","密室","0","304","0","0"}
    };

    /**
     * Exit box 20 comes first and has no cityLinks row, as in townLayout.
     */
    public static String[][] cityLayout = {
        {"20","45","126","85","16","前往长安城"},
        {"300","55","94","46","16","长白山脉"},
        {"301","55","65","62","16","千年冰谷"},
        {"302","127","65","46","16","雪莲山"},
        {"304","66","33","46","16","玄冥宫"},
        {"306","188","33","31","16","膳房"},
        {"307","4","34","46","16","西武场"},
        {"308","70","4","31","16","密室"}
    };

    /**
     * Three lines for cityLayout in the same form; {20,42,205,42} runs level at y=42.
     */
    public static int[][] routeSegments = {
        {85,15,85,140},{20,42,205,42},{85,75,130,75}
    };
}
