/*
 * Connects to a game server over a Java ME stream connection and runs two polling threads on it. A
 * reader thread reads length-prefixed packets into one fixed 1024-byte buffer and passes each one
 * to handleMessage. A writer thread sends one queued byte array when GameData.isSelected is set,
 * plus a periodic heartbeat. handleMessage pulls tagged fields out of a packet with extractTag,
 * dispatches on the cmd tag (and, for TRANSFER, on funid), and writes the results into static
 * fields of GameData, BattleScreen, ChatCanvas and other classes that the screens poll. The static
 * connection and streams are shared by both threads, and GameData flags (isBusy, isDirty,
 * readEnabled, isWaiting, isSelected, isRunning) coordinate them. Connect and send failures, and
 * some server replies, go through showError, which stops both loops and offers only an exit.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import altetro.AlteTro;

/**
 * Holds one read buffer and references to the two worker threads. Because the connection fields
 * are static, a later connect replaces the streams that both threads use.
 */
public class NetworkClient {
    /**
     * Replaced by each successful connect, including the switch to a backup server in
     * handleMessage, and closed by showError. When Connector.open throws, the assignment never
     * happens, so the earlier value stays unless the retry path assigns the retry's result, which
     * may be null.
     */
    public static StreamConnection connection;
    public static OutputStream output;
    public static InputStream input;
    /**
     * Set to 0 whenever readPacket accepts or drops a packet.
     */
    private int readPending;
    /**
     * Body length from the 4-byte header of the packet being read. It does not count the header's
     * own 4 bytes.
     */
    private int packetLength;
    /**
     * Layout: 4 length bytes at indices 0..3, then up to 1020 packet bytes starting at index 4,
     * whose first four bytes are the marker. In the shown code, readPacket fills it and
     * handleMessage reads it through getReadBuffer, both on ReaderThread. Its contents are valid
     * only until the next read.
     */
    private byte[] readBuffer;
    /**
     * Created by startReader and stopped by showError through close.
     */
    private ReaderThread readerThread;
    /**
     * Created by startWriter and cleared by setWriterThread when either thread's close runs.
     */
    private WriterThread writerThread;

    /**
     * The buffer is allocated once and reused for every packet, so no per-packet allocation
     * happens on the read path.
     */
    public NetworkClient() {
        this.readBuffer = new byte[1024];
    }

    /**
     * Opens the URL, then the output and input streams, and marks the client running. It returns
     * the connection, or null after showError has run. A failure is retried once, through a
     * recursive call, under the hpValue rule described below.
     */
    public StreamConnection connect(final String url) {
        try {
            // Mode 3 is Connector.READ_WRITE, which is needed because both streams are opened.
            // false means no timeout exceptions are requested.
            connection = (StreamConnection)Connector.open(url, 3, false);
            output = connection.openOutputStream();
            input = connection.openInputStream();
            // isRunning gates reads in ReaderThread.run and sends in WriterThread.run, so neither
            // thread touches the streams until this point.
            GameData.isRunning = true;
            return connection;
        }
        catch (Exception e) {
            // hpValue is shared through GameData. Only a failure while it is still 0 gets one
            // retry after one second. A second failure inside the retry sees hpValue 1, shows the
            // error and returns null.
            if (GameData.hpValue++ < 1) {
                // connect catches its own failures and returns null, so the inner catch below is
                // reached only if the one-second sleep is interrupted.
                try {
                    Thread.sleep(1000L);
                    // Example: hpValue 0 and the open fails, so hpValue becomes 1, the thread
                    // sleeps, and this call runs. If it fails too, 1 < 1 is false, hpValue becomes
                    // 2, the error form shows, and null comes back and is stored in connection
                    // here. Nothing in this file resets hpValue, so every later failure goes
                    // straight to showError.
                    connection = this.connect(url);
                    if (connection != null) {
                        GameData.isRunning = true;
                    }
                    return connection;
                }
                catch (Exception e2) {
                    this.showError(0, e.getMessage());
                    return null;
                }
            }
            // Reached when hpValue was already 1 or more. The stored connection is left unchanged
            // and null is returned.
            this.showError(0, e.getMessage());
            return null;
        }
    }

    /**
     * Connects to the primary server on its own thread when run starts, then polls for packets
     * until isBusy is cleared. It must be started by the caller; startReader only creates it.
     */
    public class ReaderThread extends Thread {
        /**
         * Length of the packet from the latest readPacket call, or 0 when nothing complete was
         * read.
         */
        public int lastResult = 0;

        public void run() {
            try {
                // If this connect fails, isRunning stays false, so the loop below only sleeps and
                // does no reading.
                AlteTro.instance.networkClient.connect(GameData.primaryServerUrl);
                this.setPriority(9);
                // Polls every 100 ms while isBusy is set. close() clears it, which ends the loop
                // after the current sleep.
                while (GameData.isBusy) {
                    // readPacket clears readEnabled and sets isWaiting on each accepted packet.
                    // They are restored only when handleMessage returns something other than -1.
                    // Example: a SERVERINFO whose reconnect leaves connection null returns -1, so
                    // readEnabled stays false and this thread stops reading until some other code
                    // sets it again. A return of 0 from readPacket changes neither flag.
                    if (GameData.readEnabled && GameData.isRunning) {
                        this.lastResult = NetworkClient.this.readPacket();
                        // The whole buffer is passed with the packet length. handleMessage decodes
                        // exactly lastResult bytes starting at index 4, which is the packet
                        // including its marker.
                        if (GameData.isWaiting && this.lastResult > 0 && NetworkClient.this.handleMessage(getReadBuffer(NetworkClient.this), this.lastResult) != -1) {
                            GameData.readEnabled = true;
                            GameData.isWaiting = false;
                        }
                    }
                    // Thread.sleep keeps the monitor on this thread object for the full 100 ms.
                    // Nothing here waits on it.
                    synchronized (this) {
                        sleep(100L);
                    }
                }
                // Reached only when isBusy is cleared.
                this.setPriority(10);
            }
            catch (Exception ex2) {
            }
        }

        /**
         * The loop ends after its current sleep. A read already blocked inside readPacket keeps
         * the thread there until data or end of stream arrives, because InputStream.read blocks.
         */
        public void close() {
            GameData.isBusy = false;
            setWriterThread(NetworkClient.this, null);
        }
    }

    /**
     * Returns an unstarted thread; the caller must call start(). Each call replaces the stored
     * reference that showError later closes.
     */
    public ReaderThread startReader() {
        this.readerThread = new ReaderThread();
        return this.readerThread;
    }

    /**
     * Loops every 50 ms while GameData.isDirty is set. Each pass sends the queued array if
     * isSelected is set, and sends the heartbeat about once a minute.
     */
    public class WriterThread extends Thread {
        /**
         * Not cleared after a send. The same array stays queued until it is replaced, and it goes
         * out again only if isSelected is set again.
         */
        public byte[] pendingData = null;
        /**
         * Built once, when the thread object is constructed, from defaultSeat and focusText as
         * they are at that moment. A later change to focusText, such as the uid stored by
         * LOGIN_OK, does not change the bytes sent.
         */
        public byte[] heartbeat = GameRequestBuilder.hearthitOk(GameData.defaultSeat, GameData.focusText);
        public boolean heartbeatDue = false;
        /**
         * Counts 50 ms sleeps since the last heartbeat or reset.
         */
        public int tickCount = 0;

        public void run() {
            try {
                while (GameData.isDirty) {
                    // isSelected is cleared after the send, so one flag set by handleMessage
                    // yields exactly one send. Handlers set pendingData before isSelected, so this
                    // check never pairs the new flag with an older array.
                    if (this.pendingData != null && GameData.isSelected && GameData.isRunning) {
                        NetworkClient.this.sendBytes(this.pendingData, this.pendingData.length);
                        GameData.isSelected = false;
                    }
                    sleep(50L);
                    // The counter is incremented after each sleep and must exceed 1200. The
                    // heartbeat is therefore due on the 1201st tick, about 60 s of sleeping plus
                    // the time spent in sends.
                    if (++this.tickCount > 1200) {
                        this.heartbeatDue = true;
                        this.tickCount = 0;
                    }
                    // If the client is not running, heartbeatDue stays true and the heartbeat goes
                    // out on the first pass after isRunning is set again. Sending also restarts
                    // the tick count.
                    if (this.heartbeatDue && this.heartbeat != null && GameData.isRunning) {
                        NetworkClient.this.sendBytes(this.heartbeat, this.heartbeat.length);
                        this.heartbeatDue = false;
                        this.tickCount = 0;
                    }
                }
            }
            catch (Exception e) {
                // sendBytes catches its own write errors, so this is reached mainly when a sleep
                // is interrupted. The error form is shown and the thread ends.
                NetworkClient.this.showError(1, "\u6570\u636e\u53d1\u9001\u51fa\u9519" + e.getMessage());
            }
        }

        /**
         * The loop exits at its next check of isDirty, after at most one more pass.
         */
        public void close() {
            GameData.isDirty = false;
            setWriterThread(NetworkClient.this, null);
        }

        /**
         * Queues data only. It is sent once GameData.isSelected is set and the client is
         * running.
         */
        public void setPendingData(final byte[] pendingData) {
            this.pendingData = pendingData;
        }
    }

    /**
     * Returns an unstarted thread that the caller must start. handleMessage queues its replies on
     * AlteTro.instance.writerThread, not on this field; this field is the one showError closes.
     */
    public WriterThread startWriter() {
        this.writerThread = new WriterThread();
        return this.writerThread;
    }

    /**
     * Clears isRunning first, so both loops stop using the streams. It then shows a form whose
     * only command ends the app, and closes the connection, streams and thread loops. errorType
     * selects one of three cases below; other values, such as the 4 passed for DISCONNECTION,
     * match none of them.
     */
    public void showError(final int errorType, final String message) {
        GameData.isRunning = false;
        final Form form = new Form("\u7f51\u7edc\u6545\u969c");
        // A caller's message is shown only if it has at least three characters and a specific
        // character at index 2. Anything else, including null, gets the fixed text. The
        // DISCONNECTION text in handleMessage has that character at index 2, so it is shown as
        // passed.
        if (message == null || message.length() < 3 || message.charAt(2) != '\u62b1') {
            form.append("\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u91cd\u65b0\u8fdb\u5165\u6e38\u620f\u3002");
        }
        else {
            form.append(message);
        }
        // Type 4 is Command.OK. Pressing it calls destroyApp(true), so this form cannot be
        // dismissed back into the game.
        final Command command = new Command("\u786e\u5b9a", 4, 1);
        form.addCommand(command);
        AlteTro.instance.display.setCurrent(form);
        form.setCommandListener(new CommandListener() {
            public void commandAction(final Command pressed, final Displayable displayable) {
                if (pressed == command) {
                    AlteTro.instance.destroyApp(true);
                }
            }
        });
        switch (errorType) {
            case 0: {
                new StringBuffer().append("[ ").append(message).append(": \u670d\u52a1\u5668\u65e0\u6cd5\u8fde\u63a5 ]").toString();
                break;
            }
            case 1: {
                new StringBuffer().append("[ ").append(message).append(": \u6570\u636e\u53d1\u9001\u5931\u8d25 ]").toString();
                break;
            }
            case 2: {
                new StringBuffer().append("[ ").append(message).append(": \u6570\u636e\u63a5\u53d7\u5931\u8d25 ]").toString();
                break;
            }
        }
        // Closes in this order: connection, input, output, then the writer and reader loops. Any
        // exception is swallowed, so a step that throws skips every step after it.
        try {
            if (connection != null) {
                connection.close();
            }
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            this.writerThread.close();
            this.readerThread.close();
        }
        catch (Exception ex) {}
    }

    /**
     * Writes and flushes the array on the shared output stream, and records how long the write
     * took in GameData.deadlineTime. Example: a start of 1000 ms and an end of 1012 ms store 12.
     * Write errors go to showError with type 1.
     */
    public void sendBytes(final byte[] array, final int n) {
        // GameData.sessionToken must be non-null, because this check is outside the try. When the
        // token equals this fixed text, nothing is written and the error form is shown instead.
        if (GameData.sessionToken.equals("\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5!")) {
            this.showError(1, "\u6570\u636e\u53d1\u9001\u51fa\u9519");
            return;
        }
        try {
            GameData.startTimeSend = System.currentTimeMillis();
            NetworkClient.output.write(array, 0, array.length);
            NetworkClient.output.flush();
            GameData.pauseTime = System.currentTimeMillis();
            GameData.deadlineTime = GameData.pauseTime - GameData.startTimeSend;
        }
        catch (Exception e) {
            this.showError(1, "\u6570\u636e\u53d1\u9001\u51fa\u9519" + e.getMessage());
        }
    }

    // Packet header: 4-byte length, then the "GWSJ" marker
    public int readPacket() {
        try {
            GameData.startTime = System.currentTimeMillis();
            // The length field first, then exactly the bytes it gives, so a packet split over
            // reads is joined and the next one stays in the stream. A closed stream reads nothing.
            if (!this.readUpTo(0, 4)) {
                // A closed stream returns 0 here, and nothing about the connection state is
                // changed.
                return 0;
            }
            GameData.endTime = System.currentTimeMillis();
            GameData.lastTickTime = GameData.endTime - GameData.startTime;
            this.packetLength = PanelDrawer.readInt(this.readBuffer, 0, 4);
            // The upper bound keeps the packet, after its length field, inside the 1024-byte
            // readBuffer.
            if (this.packetLength <= 0 || this.packetLength > this.readBuffer.length - 4) {
                this.readPending = 0;
                GameData.retryCount = 0;
                return 0;
            }
            // Example: a length of 100 reads buffer indices 4..103. A length of 1021 was already
            // rejected above, because 1021 > 1024 - 4.
            if (!this.readUpTo(4, 4 + this.packetLength)) {
                return 0;
            }
            // The four bytes after the length are decoded with the platform charset, then trimmed
            // and uppercased, so a lowercase marker also passes.
            if (!new String(this.readBuffer, 4, 4).trim().toUpperCase().equals("GWSJ")) {
                this.readPending = 0;
                GameData.retryCount = 0;
                return 0;
            }
            // This is the hand-off to ReaderThread.run, which re-enables reading only after
            // handleMessage accepts the packet.
            GameData.readEnabled = false;
            GameData.isWaiting = true;
            final int packetLength = this.packetLength;
            this.readPending = 0;
            return packetLength;
        }
        catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Fills readBuffer from index from up to end, over as many reads as it takes; false once the
     * stream has closed.
     */
    private boolean readUpTo(int from, final int end) throws IOException {
        // A read that returns 0 bytes just loops again. Example: filling 0..4 may take a read of 3
        // bytes and then a read of 1 byte.
        while (from < end) {
            final int read = NetworkClient.input.read(this.readBuffer, from, end - from);
            if (read < 0) {
                return false;
            }
            from += read;
        }
        return true;
    }

    /**
     * Decodes the packet as UTF-8 and acts on its cmd tag. It returns -1 only when SERVERINFO
     * leaves connection null; every other case returns 0, including any exception partway through.
     * Fields assigned before such an exception stay assigned, and the flags that follow them stay
     * unset. Numeric tags are parsed with Integer.parseInt, so a missing or non-numeric value ends
     * the handler at that point.
     */
    public int handleMessage(final byte[] array, final int n) {
        try {
            // The string includes the four marker bytes. extractTag searches for tags, so the
            // marker does not get in the way.
            final String str = new String(array, 4, n, "UTF-8");
            final String upperCase = this.extractTag(str, "cmd").toUpperCase();
            if (upperCase.equals("SERVERINFO")) {
                GameData.backupServerUrl = new StringBuffer().append("socket://").append(this.extractTag(str, "server")).append(":").append(this.extractTag(str, "port")).toString();
                if (!GameData.backupServerUrl.equals("")) {
                    this.connect(GameData.backupServerUrl);
                }
                // connection is null here only when the retry path stored a null result. A failed
                // attempt without a retry leaves the earlier connection object in place, which
                // showError has closed.
                if (NetworkClient.connection == null) {
                    return -1;
                }
                GameData.isOnline = true;
                GameData.isPaused = true;
            }
            else if (upperCase.equals("SERVER_FAIL")) {
                this.showError(0, "\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668");
            }
            else if (!upperCase.equals("SERVER_OK")) {
                if (upperCase.equals("REGISTER_OK")) {
                    GameData.isDone = true;
                    // focusText is what GameRequestBuilder.hearthitOk and defyBy receive as the
                    // user id in this file.
                    GameData.focusText = this.extractTag(str, "uid");
                }
                else if (upperCase.toUpperCase().equals("REGISTER_FAIL")) {
                    GameData.isTouched = true;
                    final String tag = this.extractTag(str, "advise_nick");
                    // Set even when the tag is missing, in which case it is the empty string. The
                    // empty case falls back to the server's error text.
                    LoginCanvas.nickname = tag;
                    if (!tag.equals("")) {
                        GameData.sessionToken = new StringBuffer().append("\u6ce8\u518c\u5931\u8d25,\u540d\u5b57\u5df2\u5b58\u5728\uff0c\u5efa\u8bae\u60a8\u4f7f\u7528: ").append(tag).append(" \u8fd9\u4e2a\u540d\u5b57").toString();
                    }
                    else {
                        GameData.sessionToken = this.extractTag(str, "error");
                    }
                }
                else if (upperCase.equals("LOGIN_OK")) {
                    GameData.focusText = this.extractTag(str, "uid");
                    GameData.pendingData = this.extractTag(str, "usystemid");
                    GameData.statusText = this.extractTag(str, "uname");
                    GameData.joinText = this.extractTag(str, "uhp");
                    GameData.messageText = this.extractTag(str, "ugender");
                    GameData.roomCapacity = this.extractTag(str, "umud_age");
                    GameData.gold = this.extractTag(str, "ugold");
                    GameData.balance = this.extractTag(str, "ubalance");
                    GameData.exp = this.extractTag(str, "uexp");
                    GameData.userToken = this.extractTag(str, "urank");
                    GameData.rawResponse = this.extractTag(str, "ufamily");
                    GameData.skill = this.extractTag(str, "uskill");
                    GameData.serverMessage = this.extractTag(str, "sendto");
                    GameData.playerId = this.extractTag(str, "mobile");
                    GameData.weaponSkill = this.extractTag(str, "wskill");
                    GameData.skillLevel = this.extractTag(str, "uskilll");
                    GameData.weaponSkillLevel = this.extractTag(str, "wskilll");
                    GameData.versionText = this.extractTag(str, "weapon");
                    GameData.titleText = this.extractTag(str, "armor");
                    // If uhpmax or masterid is not numeric, the string fields above are already
                    // set, but eventCount, isWaiting and isSpecial are not.
                    GameData.maxHp = Integer.parseInt(this.extractTag(str, "uhpmax"));
                    // mapNpcTitle also overwrites GameData.hostAddress as a side effect.
                    GameData.eventCount = this.mapNpcTitle(Integer.parseInt(this.extractTag(str, "masterid")));
                    GameData.isWaiting = false;
                    GameData.isSpecial = true;
                }
                else if (upperCase.equals("LOGIN_FAIL")) {
                    GameData.isRepeat = true;
                    GameData.sessionToken = this.extractTag(str, "error");
                }
                else if (upperCase.equals("DISCONNECTION")) {
                    // Stops both loops and shows this text as passed.
                    this.showError(4, "\u975e\u5e38\u62b1\u6b49\uff0c\u6709\u5176\u4ed6\u7528\u6237\u6b63\u5728\u4f7f\u7528\u6b64\u5e10\u53f7\u767b\u9646\uff0c\u8bf7\u786e\u4fdd\u5e10\u53f7\u5b89\u5168\uff0c\u672c\u6e38\u620f\u5c06\u88ab\u5173\u95ed\u3002");
                }
                else if (upperCase.equals("FETCHJOKE_OK")) {
                    GameData.isScrolling = true;
                    GameData.gold = this.extractTag(str, "ugold");
                    GameData.balance = this.extractTag(str, "ubalance");
                }
                else if (upperCase.equals("FETCHJOKE_FAIL")) {
                    GameData.isBlocked = true;
                }
                else if (upperCase.equals("HEARTHIT")) {
                    // pendingData is set before isSelected, so the writer sends this reply and not
                    // an older array.
                    final byte[] hearthitOk = GameRequestBuilder.hearthitOk(GameData.defaultSeat, GameData.focusText);
                    AlteTro.instance.writerThread.setPendingData(hearthitOk);
                    GameData.isSelected = true;
                }
                else if (upperCase.toUpperCase().equals("TRANSFER")) {
                    final String upperCase2 = this.extractTag(str, "funid").toUpperCase();
                    if (upperCase2.equals("Q_OK")) {
                        GameData.sessionToken = this.extractTag(str, "result");
                        GameData.isDead = true;
                    }
                    else if (upperCase2.equals("Q_FAIL")) {
                        GameData.sessionToken = "\u7f51\u7edc\u9519";
                        GameData.isAwake = true;
                    }
                    else if (upperCase2.equals("Q_ELSE")) {
                        GameData.isLoading = false;
                        GameData.sessionToken = this.extractTag(str, "result");
                        GameData.isSaved = true;
                    }
                    else if (upperCase2.equals("Q_ANSWER")) {
                        GameData.isLoading = false;
                        GameData.sessionToken = this.extractTag(str, "result");
                        GameData.isSaved = true;
                    }
                    // BET0_FAIL and BET0_OK skip this chain. They also match nothing in the later
                    // chains, so they change nothing.
                    if (!upperCase2.equals("BET0_FAIL") && !upperCase2.equals("BET0_OK")) {
                        if (upperCase2.equals("BE_ENDOW")) {
                            GameData.gold = this.extractTag(str, "ugold");
                            GameData.sessionToken = this.extractTag(str, "resultdes");
                        }
                        else if (upperCase2.equals("POST_UI_OK")) {
                            GameData.sessionToken = "\u53d1\u9001\u6210\u529f\uff01\uff01\uff01";
                            GameData.isMarked = true;
                        }
                        else if (upperCase2.equals("POST_UI_FAIL")) {
                            GameData.sessionToken = "\u53d1\u9001\u5931\u8d25\uff01\uff01\uff01";
                            GameData.isCancelled = true;
                        }
                        else if (upperCase2.equals("BAISHI_OK")) {
                            GameData.sessionToken = this.extractTag(str, "resultdes");
                            GameData.rawResponse = this.extractTag(str, "family");
                            GameData.userToken = this.extractTag(str, "rank");
                            GameData.eventCount = this.mapNpcTitle(Integer.parseInt(this.extractTag(str, "masterid")));
                            GameData.isConnecting = true;
                        }
                        else if (upperCase2.equals("RENAME_OK")) {
                            GameData.statusText = this.extractTag(str, "fnewname");
                            GameData.gold = this.extractTag(str, "fgold");
                            GameData.exp = this.extractTag(str, "fexp");
                            GameData.isVisitor = true;
                            // The fixed success text starts with the same character this checks
                            // for. A token that already starts with it is left alone. An empty
                            // sessionToken throws here, after statusText, gold, exp and isVisitor
                            // are already set.
                            if (GameData.sessionToken.charAt(0) != '\u6539') {
                                GameData.sessionToken = new StringBuffer().append("\u6539\u540d\u6210\u529f\uff0c\u4f60\u7684\u65b0\u540d\u5b57\u662f: ").append(GameData.statusText).toString();
                            }
                        }
                        else if (upperCase2.equals("RENAME_FAIL")) {
                            // As in RENAME_OK, an empty sessionToken throws here, and isBanned is
                            // then not set.
                            if (GameData.sessionToken.charAt(0) != '\u6539') {
                                GameData.sessionToken = "\u60a8\u7684\u540d\u5b57\u5df2\u7ecf\u5b58\u5728!";
                            }
                            GameData.isBanned = true;
                        }
                        else if (upperCase2.equals("BAISHI_FAIL")) {
                            GameData.sessionToken = this.extractTag(str, "resultdes");
                            GameData.isRefreshing = true;
                        }
                    }
                    // Sets selectedIndex 3 and selectedChannel 0 before passing the content to
                    // ChatCanvas.message.
                    if (upperCase2.equals("CHATPUBLIC")) {
                        GameData.selectedIndex = 3;
                        final String tag2 = this.extractTag(str, "content");
                        ChatCanvas.selectedChannel = 0;
                        ChatCanvas.message(tag2);
                    }
                    else if (upperCase2.equals("CHATPRIVATE")) {
                        GameData.selectedIndex = 3;
                        final String tag3 = this.extractTag(str, "content");
                        final String tag4 = this.extractTag(str, "name");
                        final String tag5 = this.extractTag(str, "sendid");
                        if (ChatCanvas.channelCount == 0) {
                            ChatCanvas.selectedChannel = 1;
                            ++ChatCanvas.channelCount;
                            ChatCanvas.openChats[0][0] = tag4;
                            ChatCanvas.openChats[0][1] = tag5;
                            ChatCanvas.message(tag3);
                        }
                        else if (ChatCanvas.channelCount == 1) {
                            if (ChatCanvas.openChats[0][0].equals(tag4)) {
                                ChatCanvas.selectedChannel = 1;
                                ChatCanvas.message(tag3);
                            }
                            else {
                                ChatCanvas.selectedChannel = 2;
                                ++ChatCanvas.channelCount;
                                ChatCanvas.openChats[1][0] = tag4;
                                ChatCanvas.openChats[1][1] = tag5;
                                ChatCanvas.message(tag3);
                            }
                        }
                        else if (ChatCanvas.channelCount == 2) {
                            if (ChatCanvas.openChats[0][0].equals(tag4)) {
                                ChatCanvas.selectedChannel = 1;
                                ChatCanvas.message(tag3);
                            }
                            else if (ChatCanvas.openChats[1][0].equals(tag4)) {
                                ChatCanvas.selectedChannel = 2;
                                ChatCanvas.message(tag3);
                            }
                            else {
                                ChatCanvas.selectedChannel = 2;
                                ChatCanvas.openChats[1][0] = tag4;
                                ChatCanvas.openChats[1][1] = tag5;
                                ChatCanvas.message(tag3);
                            }
                        }
                    }
                    else if (upperCase2.equals("START_FAIL")) {
                        BattleScreen.pendingResult = true;
                    }
                    else if (upperCase2.equals("DEFY_OK")) {
                        BattleScreen.statusText = this.extractTag(str, "otherid");
                        // Unless MainCanvas3.dataDirty is set, a challenge against these three
                        // otherid values is dropped before any screen change. If otherid is not
                        // numeric, parseInt throws and the whole message is ignored.
                        if (!MainCanvas3.dataDirty && (Integer.parseInt(BattleScreen.statusText) == 703 || Integer.parseInt(BattleScreen.statusText) == 209 || Integer.parseInt(BattleScreen.statusText) == 308)) {
                            return 0;
                        }
                        // Opens a new full-screen BattleScreen, then fills the opponent fields
                        // from the packet. loadingDone is set last, so it is set only if every
                        // parse succeeded.
                        GameData.isLoading = false;
                        final BattleScreen secondScreen = new BattleScreen();
                        secondScreen.setFullScreenMode(true);
                        AlteTro.instance.setScreen(this, secondScreen);
                        BattleScreen.readyFrame = 0;
                        BattleScreen.opponentFrame = 0;
                        BattleScreen.opponentName = this.extractTag(str, "othername");
                        BattleScreen.statusText = this.extractTag(str, "otherid");
                        BattleScreen.opponentMaxHp = Integer.parseInt(this.extractTag(str, "otherhpmax"));
                        BattleScreen.opponentCurrentHp = Integer.parseInt(this.extractTag(str, "otherhp"));
                        BattleScreen.loadVariant = Integer.parseInt(this.extractTag(str, "othergender"));
                        // For these three ids the id itself becomes opponentType; for every other
                        // id, otherfamily is used.
                        if (Integer.parseInt(BattleScreen.statusText) == 703 || Integer.parseInt(BattleScreen.statusText) == 209 || Integer.parseInt(BattleScreen.statusText) == 308) {
                            BattleScreen.opponentType = Integer.parseInt(BattleScreen.statusText);
                        }
                        else {
                            BattleScreen.opponentType = Integer.parseInt(this.extractTag(str, "otherfamily"));
                        }
                        BattleScreen.statusMessage = this.extractTag(str, "resultdes");
                        String tag6 = this.extractTag(str, "skillslist");
                        StringBuffer sb = new StringBuffer(tag6);
                        // skillslist is split on ';', and each piece is appended to damageLog,
                        // which this handler does not clear first. Example: "a;b;" adds "a" and
                        // "b". A piece without a trailing ';' makes substring throw, so
                        // loadingDone is not set.
                        while (sb.length() > 0) {
                            final String substring = tag6.substring(0, tag6.indexOf(";"));
                            BattleScreen.damageLog.addElement(substring);
                            sb.delete(0, tag6.indexOf(";") + 1);
                            tag6 = sb.toString();
                        }
                        BattleScreen.loadingDone = true;
                    }
                    else if (upperCase2.equals("DEFY_FAIL")) {
                        // The server's text is copied to GameScreen.pendingMessage, and
                        // messageReady signals it.
                        MainCanvas3.debugMode = true;
                        GameData.sessionToken = this.extractTag(str, "resultdes");
                        GameScreen.pendingMessage = GameData.sessionToken;
                        GameScreen.messageReady = true;
                    }
                    else if (upperCase2.equals("BE_DEFIED")) {
                        // The challenge is accepted only when roomid equals
                        // GameData.timeoutSeconds and that number, as text, is not in
                        // GameData.actionSceneIds. Otherwise a "nook" reply is queued. Example:
                        // timeoutSeconds 12, roomid 12, and no "12" in the array means the "ok"
                        // reply is queued and a battle screen opens.
                        final int parseInt = Integer.parseInt(this.extractTag(str, "roomid"));
                        if (GameData.timeoutSeconds == parseInt && this.isNameUnused(String.valueOf(GameData.timeoutSeconds))) {
                            // The reply is queued before the screen switch. The writer sends it on
                            // its next pass, because isSelected is set right after.
                            final byte[] defyBy = GameRequestBuilder.defyBy(GameData.defaultSeat, GameData.focusText, "ok");
                            AlteTro.instance.writerThread.setPendingData(defyBy);
                            GameData.isSelected = true;
                            final BattleScreen thirdScreen = new BattleScreen();
                            thirdScreen.setFullScreenMode(true);
                            AlteTro.instance.setScreen(this, thirdScreen);
                            BattleScreen.readyFrame = 0;
                            BattleScreen.opponentFrame = 0;
                            BattleScreen.opponentName = this.extractTag(str, "othername");
                            BattleScreen.opponentCurrentHp = Integer.parseInt(this.extractTag(str, "otherhp"));
                            BattleScreen.statusText = this.extractTag(str, "otherid");
                            BattleScreen.opponentMaxHp = Integer.parseInt(this.extractTag(str, "otherhpmax"));
                            BattleScreen.opponentType = Integer.parseInt(this.extractTag(str, "otherfamily"));
                            BattleScreen.loadVariant = Integer.parseInt(this.extractTag(str, "othergender"));
                            BattleScreen.statusMessage = this.extractTag(str, "resultdes");
                            // Same ';' split as DEFY_OK, appending to damageLog.
                            String tag7 = this.extractTag(str, "skillslist");
                            StringBuffer sb2 = new StringBuffer(tag7);
                            while (sb2.length() > 0) {
                                final String substring2 = tag7.substring(0, tag7.indexOf(";"));
                                BattleScreen.damageLog.addElement(substring2);
                                sb2.delete(0, tag7.indexOf(";") + 1);
                                tag7 = sb2.toString();
                            }
                            BattleScreen.loadingDone = true;
                        }
                        else {
                            final byte[] defyBy2 = GameRequestBuilder.defyBy(GameData.defaultSeat, GameData.focusText, "nook");
                            AlteTro.instance.writerThread.setPendingData(defyBy2);
                            GameData.isSelected = true;
                        }
                    }
                    else if (upperCase2.equals("FIGHTING_ATTACK_OK")) {
                        // Ignored once WINNER has set gameState 15 or LOSER has set 14. gameState
                        // 16, set by RUNNER, is not part of this check.
                        if (BattleScreen.gameState == 15 || BattleScreen.gameState == 14) {
                            return 0;
                        }
                        BattleScreen.finalRound = true;
                        BattleScreen.gameActive = false;
                        BattleScreen.introStage = 0;
                        final int parseInt2 = Integer.parseInt(this.extractTag(str, "hp"));
                        final int parseInt3 = Integer.parseInt(this.extractTag(str, "otherhp"));
                        // Shown damage is the old hp minus the new hp. Example: currentHp 80 and
                        // hp 65 display 15. A rise in hp gives a negative value.
                        BattleScreen.playerDamageDisplay = BattleScreen.currentHp - parseInt2;
                        BattleScreen.opponentDamageDisplay = BattleScreen.opponentCurrentHp - parseInt3;
                        BattleScreen.currentHp = parseInt2;
                        BattleScreen.opponentCurrentHp = parseInt3;
                        BattleScreen.statusMessage = this.extractTag(str, "resultdes");
                        // State 10 is set for whichever side reaches 0 or below; both can be set
                        // in the same message.
                        if (parseInt2 <= 0) {
                            BattleScreen.playerState = 10;
                        }
                        if (parseInt3 <= 0) {
                            BattleScreen.opponentState = 10;
                        }
                    }
                    else if (upperCase2.equals("FIGHTING_SLIP")) {
                        BattleScreen.statusMessage = this.extractTag(str, "resultdes");
                    }
                    else if (!upperCase2.equals("FC_OK") && !upperCase2.equals("FBI_OK")) {
                        if (upperCase2.equals("FIGHTING_BE_ATTACKED")) {
                            if (BattleScreen.gameState == 15 || BattleScreen.gameState == 14) {
                                return 0;
                            }
                            BattleScreen.finalRound = true;
                            BattleScreen.gameActive = false;
                            BattleScreen.introStage = 0;
                            BattleScreen.resetCount = 0;
                            final int parseInt4 = Integer.parseInt(this.extractTag(str, "hp"));
                            final int parseInt5 = Integer.parseInt(this.extractTag(str, "otherhp"));
                            BattleScreen.playerDamageDisplay = BattleScreen.currentHp - parseInt4;
                            BattleScreen.opponentDamageDisplay = BattleScreen.opponentCurrentHp - parseInt5;
                            BattleScreen.currentHp = parseInt4;
                            BattleScreen.opponentCurrentHp = parseInt5;
                            BattleScreen.opponentFrame = 0;
                            // Set before the hp checks, so an opponent at 0 hp or below ends in
                            // state 10, not 7.
                            BattleScreen.opponentState = 7;
                            BattleScreen.statusMessage = this.extractTag(str, "resultdes");
                            if (parseInt4 <= 0) {
                                BattleScreen.playerState = 10;
                            }
                            if (parseInt5 <= 0) {
                                BattleScreen.opponentState = 10;
                            }
                        }
                        else if (upperCase2.equals("WINNER")) {
                            GameData.gold = this.extractTag(str, "ugold");
                            GameData.exp = this.extractTag(str, "uexp");
                            GameData.joinText = this.extractTag(str, "uhp");
                            GameData.versionText = this.extractTag(str, "uweapon");
                            GameData.titleText = this.extractTag(str, "uarmor");
                            BattleScreen.statusMessage = this.extractTag(str, "resultdes");
                            // This 15 also makes later attack messages be ignored.
                            BattleScreen.gameState = 15;
                        }
                        else if (upperCase2.equals("FLEE_FAIL")) {
                            BattleScreen.statusMessage = this.extractTag(str, "resultdes");
                        }
                        else {
                            // LOSER sets gameState 14 and RUNNER sets 16. Both copy the same
                            // reward fields.
                            if (upperCase2.equals("LOSER") || upperCase2.equals("RUNNER")) {
                                GameData.gold = this.extractTag(str, "ugold");
                                GameData.exp = this.extractTag(str, "uexp");
                                GameData.joinText = this.extractTag(str, "uhp");
                                GameData.versionText = this.extractTag(str, "uweapon");
                                GameData.titleText = this.extractTag(str, "uarmor");
                                BattleScreen.statusMessage = this.extractTag(str, "resultdes");
                                if (upperCase2.equals("RUNNER")) {
                                    BattleScreen.gameState = 16;
                                    GameData.gold = this.extractTag(str, "ugold");
                                    GameData.exp = this.extractTag(str, "uexp");
                                    GameData.joinText = this.extractTag(str, "uhp");
                                    GameData.versionText = this.extractTag(str, "uweapon");
                                    GameData.titleText = this.extractTag(str, "uarmor");
                                }
                                else {
                                    BattleScreen.gameState = 14;
                                }
                            }
                            else if (upperCase2.equals("GET_UI_OK")) {
                                GameData.isMoving = true;
                                GameData.isLoading = false;
                                GameData.sessionToken = this.extractTag(str, "ilist");
                            }
                            else if (upperCase2.equals("GET_UID_OK")) {
                                GameData.isFinished = true;
                                GameData.sessionToken = this.extractTag(str, "content");
                            }
                            else if (upperCase2.equals("ITEM_BUY_OK")) {
                                GameData.hasReward = true;
                                GameData.sessionToken = this.extractTag(str, "buyok");
                            }
                            else if (upperCase2.equals("ITEM_BUY_FAIL")) {
                                GameData.sessionToken = this.extractTag(str, "cause");
                                GameData.isLocked = true;
                            }
                            else if (upperCase2.equals("GET_OL_OK")) {
                                GameData.isLoading = false;
                                GameData.sessionToken = this.extractTag(str, "olist");
                                GameData.lastSceneName = this.extractTag(str, "kind");
                                GameData.isEnabled = true;
                            }
                            else if (!upperCase2.equals("DAZA_OK") && !upperCase2.equals("DAZA_FAIL")) {
                                if (upperCase2.equals("DROPGOODS_SCUESS")) {
                                    GameData.isTaskRunning = true;
                                    GameData.sessionToken = this.extractTag(str, "resultdes");
                                }
                                else if (upperCase2.equals("DROPGOODS_FAIL")) {
                                    GameData.isCharged = true;
                                    GameData.sessionToken = this.extractTag(str, "resultdes");
                                }
                                else if (upperCase2.equals("ENDOW_OK")) {
                                    GameData.gold = this.extractTag(str, "ugold");
                                    GameData.sessionToken = this.extractTag(str, "resultdes");
                                    GameData.isPlaying = true;
                                }
                                else if (upperCase2.equals("ENDOWGOODS_OK")) {
                                    GameData.sessionToken = this.extractTag(str, "resultdes");
                                    GameData.isPlaying = true;
                                }
                            }
                        }
                    }
                    else {
                        BattleScreen.statusMessage = "\u5bf9\u624b\u773c\u89c1\u4e0d\u654c\uff0c\u4ed3\u7687\u9003\u8dd1\u4e86\uff0c\u8bf7\u70b9\u51fb\u79bb\u5f00\u9000\u51fa";
                        BattleScreen.gameState = 15;
                    }
                    // ENDOW_FAIL and ENDOWGOODS_FAIL take the else at the end, which sets isMuted
                    // and stores resultdes.
                    if (!upperCase2.equals("ENDOW_FAIL") && !upperCase2.equals("ENDOWGOODS_FAIL")) {
                        // Rebuilds blacklistEntries as "name;mobile" strings from two parallel
                        // ';'-terminated lists. Example: "A;B;" with "1;2;" gives "A;1" and "B;2".
                        // A non-numeric number throws before the list is cleared. An empty name
                        // list or a number of 0 or less leaves the list empty. visibleCount
                        // becomes the size, capped at 6.
                        if (upperCase2.equals("GETFRIENDLIST_OK")) {
                            String tag8 = this.extractTag(str, "playername");
                            String tag9 = this.extractTag(str, "playermobile");
                            final int parseInt6 = Integer.parseInt(this.extractTag(str, "number"));
                            ChatCanvas.blacklistEntries.removeAllElements();
                            if (!tag8.equals("")) {
                                final StringBuffer sb3 = new StringBuffer(tag8);
                                final StringBuffer sb4 = new StringBuffer(tag9);
                                int n2 = 0;
                                if (parseInt6 > 0) {
                                    // The loop is driven by the name list. If the mobile list runs
                                    // out first, substring throws, and the entries added so far
                                    // stay while operationPending is not set.
                                    while (sb3.length() > 0) {
                                        final String substring3 = tag8.substring(0, tag8.indexOf(";"));
                                        final String substring4 = tag9.substring(0, tag9.indexOf(";"));
                                        ChatCanvas.blacklistEntries.addElement(new StringBuffer().append(substring3).append(";").append(substring4).toString());
                                        sb3.delete(0, tag8.indexOf(";") + 1);
                                        tag8 = sb3.toString();
                                        sb4.delete(0, tag9.indexOf(";") + 1);
                                        tag9 = sb4.toString();
                                        ++n2;
                                    }
                                }
                            }
                            ChatCanvas.scrollOffset = 0;
                            if (ChatCanvas.blacklistEntries.size() <= 6) {
                                ChatCanvas.visibleCount = ChatCanvas.blacklistEntries.size();
                            }
                            else {
                                ChatCanvas.visibleCount = 6;
                            }
                            ChatCanvas.operationPending = true;
                        }
                        else if (upperCase2.equals("FETCHMONEY_OK")) {
                            GameData.gold = this.extractTag(str, "ugold");
                            GameData.balance = this.extractTag(str, "ubalance");
                            GameData.sessionToken = this.extractTag(str, "udes");
                            GameData.isConfirmed = true;
                        }
                        else if (upperCase2.equals("FETCHMONEY_FAIL")) {
                            GameData.sessionToken = this.extractTag(str, "udes");
                            GameData.isChecked = true;
                        }
                        else if (upperCase2.equals("GETJOKE_SCUESS")) {
                            GameData.isLoading = false;
                            GameData.sessionToken = this.extractTag(str, "resultdes");
                            GameData.gold = this.extractTag(str, "gold");
                            GameData.isScrolling = true;
                        }
                        else if (upperCase2.equals("GETJOKE_FAIL")) {
                            GameData.sessionToken = this.extractTag(str, "resultdes");
                            GameData.isBlocked = true;
                        }
                        else if (upperCase2.equals("SEEKROOM_FAIL")) {
                            GameData.isShown = true;
                        }
                        else if (!upperCase2.equals("SEEKROOM_OK") && !upperCase2.equals("SEEKROOMC_OK")) {
                            if (upperCase2.equals("SEEKME_FAIL")) {
                                GameData.isWin = true;
                            }
                            else if (upperCase2.equals("SEEKME_OK")) {
                                GameData.focusText = this.extractTag(str, "uid");
                                GameData.userToken = this.extractTag(str, "myrank");
                                GameData.statusText = this.extractTag(str, "myname");
                                GameData.roomCapacity = this.extractTag(str, "mymud_age");
                                GameData.messageText = this.extractTag(str, "mygender");
                                GameData.joinText = this.extractTag(str, "myhp");
                                GameData.exp = this.extractTag(str, "myexp");
                                GameData.gold = this.extractTag(str, "mygold");
                                GameData.balance = this.extractTag(str, "mybalance");
                                GameData.isActive = true;
                            }
                            else if (!upperCase2.equals("SEEKOTHER_FAIL") && !upperCase2.equals("SEARCH_PLAYER_FAIL")) {
                                // SEEKOTHER_OK and SEARCH_PLAYER_OK take the else at the end,
                                // which stores otherdes and sets isHidden.
                                if (!upperCase2.equals("SEEKOTHER_OK") && !upperCase2.equals("SEARCH_PLAYER_OK")) {
                                    if (upperCase2.equals("SAVEMONEY_OK")) {
                                        GameData.gold = this.extractTag(str, "ugold");
                                        GameData.balance = this.extractTag(str, "ubalance");
                                        GameData.sessionToken = this.extractTag(str, "udes");
                                        GameData.isSkipped = true;
                                    }
                                    else if (upperCase2.equals("SAVEMONEY_FAIL")) {
                                        GameData.sessionToken = this.extractTag(str, "udes");
                                        GameData.isSkipped = true;
                                    }
                                    else if (upperCase2.equals("SUANMING_OK")) {
                                        GameData.isRecording = true;
                                        GameData.sessionToken = this.extractTag(str, "birthdaydes");
                                    }
                                    else if (upperCase2.equals("SUANMING_FAIL")) {
                                        GameData.sessionToken = this.extractTag(str, "birthdaydes");
                                        GameData.isOpen = true;
                                    }
                                    else if (upperCase2.equals("GETFRIENDLIST_FAIL")) {
                                        ChatCanvas.operationPending = false;
                                    }
                                    else if (upperCase2.equals("GETBLACKLIST_OK")) {
                                        String tag12 = this.extractTag(str, "playername");
                                        String tag13 = this.extractTag(str, "playermobile");
                                        final int parseInt7 = Integer.parseInt(this.extractTag(str, "number"));
                                        ChatCanvas.friendEntries.removeAllElements();
                                        if (!tag12.equals("")) {
                                            final StringBuffer sb5 = new StringBuffer(tag12);
                                            final StringBuffer sb6 = new StringBuffer(tag13);
                                            int n3 = 0;
                                            if (parseInt7 > 0) {
                                                while (sb5.length() > 0) {
                                                    final String substring5 = tag12.substring(0, tag12.indexOf(";"));
                                                    final String substring6 = tag13.substring(0, tag13.indexOf(";"));
                                                    ChatCanvas.friendEntries.addElement(new StringBuffer().append(substring5).append(";").append(substring6).toString());
                                                    sb5.delete(0, tag12.indexOf(";") + 1);
                                                    tag12 = sb5.toString();
                                                    sb6.delete(0, tag13.indexOf(";") + 1);
                                                    tag13 = sb6.toString();
                                                    ++n3;
                                                }
                                            }
                                        }
                                        ChatCanvas.scrollOffset = 0;
                                        if (ChatCanvas.friendEntries.size() <= 6) {
                                            ChatCanvas.visibleCount = ChatCanvas.friendEntries.size();
                                        }
                                        else {
                                            ChatCanvas.visibleCount = 6;
                                        }
                                        ChatCanvas.operationPending = true;
                                    }
                                    else if (upperCase2.equals("PANSHI_OK")) {
                                        GameData.sessionToken = this.extractTag(str, "resultdes");
                                        GameData.userToken = this.extractTag(str, "rank");
                                        // 0 matches no case in mapNpcTitle, so eventCount becomes
                                        // 0 and hostAddress becomes empty.
                                        GameData.eventCount = this.mapNpcTitle(0);
                                        GameData.skill = "0";
                                        GameData.weaponSkill = "0";
                                        GameData.skillLevel = "0";
                                        GameData.weaponSkillLevel = "0";
                                        GameData.versionText = "\u8d64\u624b\u7a7a\u62f3";
                                        GameData.rawResponse = "0";
                                        GameData.isHeld = true;
                                    }
                                    else if (upperCase2.equals("PANSHI_FAIL")) {
                                        GameData.sessionToken = this.extractTag(str, "resultdes");
                                        GameData.isHeld = true;
                                    }
                                    else if (!upperCase2.equals("GETBLACKLIST_FAIL")) {
                                        if (upperCase2.equals("MM_POST_FAIL")) {
                                            GameData.isRed = true;
                                        }
                                        else if (upperCase2.equals("MM_POST_OK")) {
                                            GameData.isHighlighted = true;
                                            // The 50 is taken off the local copy of the gold text.
                                            // A non-numeric gold throws after isHighlighted
                                            // is already set.
                                            GameData.gold = String.valueOf(Integer.parseInt(GameData.gold) - 50);
                                        }
                                        else if (upperCase2.equals("MM_RECEIVE_OK")) {
                                            // The row count comes from number, limited to the
                                            // count of ';' in namelist. Example: number 5 with
                                            // "a;b;" gives 2 rows. If number fails to parse, the
                                            // count stays 0, gender is not read, itemTable keeps
                                            // its previous rows, and isCaptured is still set.
                                            String tag16 = this.extractTag(str, "namelist");
                                            String tag17 = this.extractTag(str, "familylist");
                                            String tag18 = this.extractTag(str, "ranklist");
                                            int parseInt8 = 0;
                                            try {
                                                parseInt8 = Integer.parseInt(this.extractTag(str, "number"));
                                                GameData.sceneIndex = Integer.parseInt(this.extractTag(str, "gender"));
                                            }
                                            catch (Exception ex) {}
                                            parseInt8 = this.boundedCount(parseInt8, tag16);
                                            if (parseInt8 > 0) {
                                                GameData.itemTable = new String[parseInt8][3];
                                                final StringBuffer sb7 = new StringBuffer(tag16);
                                                final StringBuffer sb8 = new StringBuffer(tag17);
                                                final StringBuffer sb9 = new StringBuffer(tag18);
                                                int n4 = 0;
                                                // The three lists are read in step. If familylist or
                                                // ranklist runs out first, substring throws, and
                                                // isCaptured is not set.
                                                while (sb7.length() > 0 && n4 < GameData.itemTable.length) {
                                                    GameData.itemTable[n4][0] = tag16.substring(0, tag16.indexOf(";"));
                                                    GameData.itemTable[n4][1] = tag17.substring(0, tag17.indexOf(";"));
                                                    GameData.itemTable[n4][2] = tag18.substring(0, tag18.indexOf(";"));
                                                    sb7.delete(0, tag16.indexOf(";") + 1);
                                                    tag16 = sb7.toString();
                                                    sb8.delete(0, tag17.indexOf(";") + 1);
                                                    tag17 = sb8.toString();
                                                    sb9.delete(0, tag18.indexOf(";") + 1);
                                                    tag18 = sb9.toString();
                                                    ++n4;
                                                }
                                            }
                                            GameData.isCaptured = true;
                                        }
                                        else if (upperCase2.equals("MM_RECEIVE_FAIL")) {
                                            GameData.isDrawn = true;
                                        }
                                        else if (upperCase2.equals("MM_DETAIL_FAIL")) {
                                            GameData.isPrivate = true;
                                        }
                                        else if (upperCase2.equals("MM_DETAIL_OK")) {
                                            GameData.sessionToken = this.extractTag(str, "resume");
                                            GameData.isSent = true;
                                        }
                                        else if (upperCase2.equals("NAME_LIST_ADD_OK")) {
                                            ChatCanvas.operationPending = true;
                                        }
                                        else if (upperCase2.equals("NAME_LIST_ADD_FAIL")) {
                                            ChatCanvas.addFailedFlag = true;
                                        }
                                        else if (!upperCase2.equals("NAME_LIST_DELETE_OK")) {
                                            if (upperCase2.equals("NAME_LIST_DELETE_FAIL")) {
                                                ChatCanvas.notifyFlag = true;
                                            }
                                            else if (upperCase2.equals("PLAY_END_OK")) {
                                                GameData.isFull = true;
                                                // A non-numeric hp leaves isFull set while the other
                                                // fields keep their old values.
                                                GameData.maxHp = Integer.parseInt(this.extractTag(str, "hp"));
                                                GameData.exp = this.extractTag(str, "exp");
                                                GameData.skill = this.extractTag(str, "uskill");
                                                GameData.weaponSkill = this.extractTag(str, "wskill");
                                                GameData.skillLevel = this.extractTag(str, "uskilll");
                                                GameData.weaponSkillLevel = this.extractTag(str, "wskilll");
                                                GameData.gold = this.extractTag(str, "gold");
                                                GameData.sessionToken = this.extractTag(str, "result");
                                            }
                                            else if (upperCase2.equals("GET_SC_OK")) {
                                                GameData.isLoading = false;
                                                GameData.isLoaded = true;
                                                GameData.nameText = this.extractTag(str, "namescore");
                                            }
                                            else if (upperCase2.equals("UPDATE_HP")) {
                                                GameData.joinText = this.extractTag(str, "hp");
                                            }
                                        }
                                    }
                                }
                                else {
                                    GameData.sessionToken = this.extractTag(str, "otherdes");
                                    GameData.isHidden = true;
                                }
                            }
                            else {
                                GameData.sessionToken = "\u5f88\u9057\u61be\u672a\u80fd\u627e\u5230\u4f60\u6240\u9700\u8981\u7684\u4fe1\u606f";
                                GameData.isFailed = true;
                            }
                        }
                        else {
                            // Rebuilds shopTable from npcid and npcname, limited by the count of
                            // ';' in npcid. It is set to null first, so a count of 0 leaves it
                            // null. Only columns 0 and 1 are filled.
                            String tag22 = this.extractTag(str, "npcid");
                            String tag23 = this.extractTag(str, "npcname");
                            final int parseInt9 = this.boundedCount(Integer.parseInt(this.extractTag(str, "npcnumber")), tag22);
                            GameData.shopTable = (String[][])null;
                            if (parseInt9 > 0) {
                                GameData.shopTable = new String[parseInt9][3];
                                final StringBuffer sb10 = new StringBuffer(tag22);
                                final StringBuffer sb11 = new StringBuffer(tag23);
                                int n5 = 0;
                                while (tag23.length() > 0 && n5 < GameData.shopTable.length) {
                                    final String substring7 = tag22.substring(0, tag22.indexOf(";"));
                                    final String substring8 = tag23.substring(0, tag23.indexOf(";"));
                                    GameData.shopTable[n5][0] = substring7;
                                    GameData.shopTable[n5][1] = substring8;
                                    sb10.delete(0, tag22.indexOf(";") + 1);
                                    tag22 = sb10.toString();
                                    sb11.delete(0, tag23.indexOf(";") + 1);
                                    tag23 = sb11.toString();
                                    ++n5;
                                }
                            }
                            String tag26 = this.extractTag(str, "playerid");
                            String tag27 = this.extractTag(str, "playername");
                            String tag28 = this.extractTag(str, "playermobile");
                            String tag29 = this.extractTag(str, "uiskjava");
                            // hitCount is playernumber limited by the count of ';' in playerid. A
                            // count of 0 leaves npcTable as it was and isTimeout unset.
                            GameData.hitCount = this.boundedCount(Integer.parseInt(this.extractTag(str, "playernumber")), tag26);
                            if (GameData.hitCount > 0) {
                                final StringBuffer sb12 = new StringBuffer(tag26);
                                final StringBuffer sb13 = new StringBuffer(tag27);
                                final StringBuffer sb14 = new StringBuffer(tag28);
                                final StringBuffer sb15 = new StringBuffer(tag29);
                                // Each row holds id, name, "", mobile and the uiskjava value.
                                // Column 2 is always the empty string.
                                GameData.npcTable = new String[GameData.hitCount][5];
                                int n6 = 0;
                                while (sb12.length() > 0 && n6 < GameData.npcTable.length) {
                                    final String substring9 = tag26.substring(0, tag26.indexOf(";"));
                                    final String substring10 = tag27.substring(0, tag27.indexOf(";"));
                                    final String substring11 = tag28.substring(0, tag28.indexOf(";"));
                                    final String substring12 = tag29.substring(0, tag29.indexOf(";"));
                                    GameData.npcTable[n6][0] = substring9;
                                    GameData.npcTable[n6][1] = substring10;
                                    GameData.npcTable[n6][2] = "";
                                    GameData.npcTable[n6][3] = substring11;
                                    GameData.npcTable[n6][4] = substring12;
                                    sb12.delete(0, tag26.indexOf(";") + 1);
                                    tag26 = sb12.toString();
                                    sb13.delete(0, tag27.indexOf(";") + 1);
                                    tag27 = sb13.toString();
                                    sb14.delete(0, tag28.indexOf(";") + 1);
                                    tag28 = sb14.toString();
                                    sb15.delete(0, tag29.indexOf(";") + 1);
                                    tag29 = sb15.toString();
                                    ++n6;
                                }
                                GameData.isTimeout = true;
                            }
                        }
                    }
                    else {
                        GameData.isMuted = true;
                        GameData.sessionToken = this.extractTag(str, "resultdes");
                    }
                }
            }
            return 0;
        }
        catch (Exception ex2) {
            return 0;
        }
    }

    // Returns the text between <tag> and </tag>, or "" when it cannot be found
    private String extractTag(final String str, final String str2) {
        try {
            String substring = "";
            if (str2.equals("")) {
                return substring;
            }
            substring = str.substring(str.indexOf("<" + str2) + str2.length() + 2, str.indexOf("</" + str2));
            return substring;
        }
        catch (Exception ex) {
            return "";
        }
    }

    /**
     * Returns false when s equals an entry of GameData.actionSceneIds, and true otherwise,
     * including for an empty array.
     */
    private boolean isNameUnused(final String s) {
        for (int i = 0; i < GameData.actionSceneIds.length; ++i) {
            if (s.equals(GameData.actionSceneIds[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the smaller of count and the number of ';' in list. Example: count 5 with "a;b;c;"
     * gives 3. A negative count is returned unchanged, and callers only build tables when the
     * result is above 0.
     */
    private int boundedCount(final int count, final String list) {
        int entries = 0;
        for (int i = list.indexOf(';'); i >= 0; i = list.indexOf(';', i + 1)) {
            ++entries;
        }
        return (count < entries) ? count : entries;
    }

    /**
     * Nine input codes each set GameData.hostAddress to a fixed text and return a paired code; for
     * example, 101 returns 117. Any other input returns 0 and leaves hostAddress empty, because it
     * is cleared before the switch.
     */
    private int mapNpcTitle(final int n) {
        int n2 = 0;
        GameData.hostAddress = "";
        switch (n) {
            case 101: {
                GameData.hostAddress = "\u83e9\u63d0\u7956\u5e08";
                n2 = 117;
                break;
            }
            case 102: {
                GameData.hostAddress = "\u4e91\u9633\u771f\u4eba";
                n2 = 113;
                break;
            }
            case 105: {
                GameData.hostAddress = "\u5e7f\u7fb2\u5b50";
                n2 = 110;
                break;
            }
            case 201: {
                GameData.hostAddress = "\u897f\u738b\u6bcd";
                n2 = 211;
                break;
            }
            case 203: {
                GameData.hostAddress = "\u5ae6\u5a25\u4ed9\u5b50";
                n2 = 207;
                break;
            }
            case 206: {
                GameData.hostAddress = "\u6708\u5974";
                n2 = 201;
                break;
            }
            case 301: {
                GameData.hostAddress = "\u5b54\u96c0\u660e\u738b";
                n2 = 308;
                break;
            }
            case 302: {
                GameData.hostAddress = "\u5927\u9e4f\u660e\u738b";
                n2 = 304;
                break;
            }
            case 305: {
                GameData.hostAddress = "\u79c3\u9e70\u5c06\u519b";
                n2 = 301;
                break;
            }
        }
        return n2;
    }

    /**
     * Lets the inner thread classes clear this client's writerThread field. It returns the value
     * assigned.
     */
    public static WriterThread setWriterThread(final NetworkClient networkClient, final WriterThread writerThread) {
        return networkClient.writerThread = writerThread;
    }

    /**
     * Returns the live buffer, not a copy, so its contents change on the next readPacket.
     */
    public static byte[] getReadBuffer(final NetworkClient networkClient) {
        return networkClient.readBuffer;
    }
}
