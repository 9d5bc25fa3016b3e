/*
 * Builds the client's request packets as length-prefixed byte arrays. Each public builder method
 * writes an XML string by hand, escaping only some free-text fields through escapeXml, and hands
 * it to encodePacket. encodePacket prepends the GWSJ marker, encodes the text as UTF-8 and adds a
 * four-byte big-endian length header through withLengthHeader. Register, login, logout and
 * hearthitOk name their command directly in <cmd>. Every other builder uses the transfer command
 * and is told apart by a <funid> element, with its arguments in an optional <data> block. The
 * builders take all their input from parameters, except saveMoney, which also reads static fields
 * of GameData at call time.
 */
package unnamed;

/**
 * Has no fields; every method is static and builds a fresh StringBuffer on each call, so one
 * call's output never leaks into another's.
 */
public class GameRequestBuilder {
    /**
     * AppID goes into <sid>, the slot that later requests fill with the session value. The name
     * and password pass through escapeXml, so a name such as a<b is sent as a&lt;b and cannot
     * close the element early. AppID and uSex are inserted verbatim.
     */
    public static byte[] register(String AppID, String uUserName, String uPwd, String uSex) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>register</cmd><param>");
        xmlStr.append("<sid>" + AppID + "</sid>");
        xmlStr.append("<name>" + escapeXml(uUserName) + "</name>");
        xmlStr.append("<password>" + escapeXml(uPwd) + "</password>");
        xmlStr.append("<sex>" + uSex + "</sex>");
        xmlStr.append("</param></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * The user name is sent in <uid> here, while register puts it in <name>. The name and password
     * are escaped; AppID is not.
     */
    public static byte[] login(String AppID, String uUserName, String uPwd) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>login</cmd><param>");
        xmlStr.append("<sid>" + AppID + "</sid>");
        xmlStr.append("<uid>" + escapeXml(uUserName) + "</uid>");
        xmlStr.append("<password>" + escapeXml(uPwd) + "</password>");
        xmlStr.append("</param></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Neither argument is escaped. A null argument is concatenated as the literal text null, so a
     * null user name gives <uid>null</uid>.
     */
    public static byte[] logout(String uSession, String uUserName) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>logout</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Shows the layout shared by every transfer request. <param> holds only the session and user.
     * <funid> and <data> follow it as siblings directly under <xml>, not inside <param>.
     */
    public static byte[] jumpRoom(String uSession, String uUserName, String roomid) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>jump</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<roomid>" + roomid + "</roomid>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Same shape as jumpRoom, with funid seekroom; the room id is inserted unescaped.
     */
    public static byte[] seekRoom(String uSession, String uUserName, String roomid) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>seekroom</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<roomid>" + roomid + "</roomid>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }
    
    /**
     * Differs from seekRoom only in the funid value seekroomc.
     */
    public static byte[] seekRoomC(String uSession, String uUserName, String roomid) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>seekroomc</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<roomid>" + roomid + "</roomid>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * The single argument travels in a <myid> element rather than <roomid>.
     */
    public static byte[] seekOther(String uSession, String uUserName, String myid) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>seekother</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<myid>" + myid + "</myid>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Has no <data> element at all; the XML closes right after <funid>. sendFc, sendFbi, flee and
     * surrender build the same shape, each with its own funid.
     */
    public static byte[] seekMe(String uSession, String uUserName) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>seekme</funid>");
        xmlStr.append("</xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * The uid parameter is written into <myid>, the same tag seekOther uses. The element name
     * therefore differs from the parameter name, and any reader of this packet must look for myid.
     */
    public static byte[] searchPlayer(String uSession, String uUserName, String uid) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>search_player</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<myid>" + uid + "</myid>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Only content is escaped; sendid, receiveid and roomid are inserted as given. Example:
     * content "1<2 & 3" is sent as <content>1&lt;2 &amp; 3</content>.
     */
    public static byte[] chatPrivate(String uSession, String uUserName, String sendid, String receiveid, String roomid, String content) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>chatprivate</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<sendid>" + sendid + "</sendid>");
        xmlStr.append("<receiveid>" + receiveid + "</receiveid>");
        xmlStr.append("<roomid>" + roomid + "</roomid>");
        xmlStr.append("<content>" + escapeXml(content) + "</content>");
        xmlStr.append("</data></xml>");

        return encodePacket(xmlStr.toString());
    }

    /**
     * Same layout as chatPrivate without the receiveid element; again only the content text is
     * escaped.
     */
    public static byte[] chatPublic(String uSession, String uUserName, String sendid, String roomid, String content) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>chatpublic</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<sendid>" + sendid + "</sendid>");
        xmlStr.append("<roomid>" + roomid + "</roomid>");
        xmlStr.append("<content>" + escapeXml(content) + "</content>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * listtype is an int, so it is written in decimal and needs no escaping. Example: 2 gives
     * <type>2</type>, and -1 gives <type>-1</type>.
     */
    public static byte[] getNameList(String uSession, String uUserName, int listtype) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>getnamelist</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<type>" + listtype + "</type>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Both hname and hmobile are escaped, since they are free text; htype is appended as a decimal
     * int.
     */
    public static byte[] addToNameList(String uSession, String uUserName, String hname, String hmobile, int htype) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>addtonamelist</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<hname>" + escapeXml(hname) + "</hname>");
        xmlStr.append("<hmobile>" + escapeXml(hmobile) + "</hmobile>");
        xmlStr.append("<htype>" + htype + "</htype>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Takes the same fields in the same order as addToNameList and differs only in the funid
     * deletefromnamelist. A change to the entry layout in one builder should be made in the other
     * as well.
     */
    public static byte[] deleteFromNameList(String uSession, String uUserName, String hname, String hmobile, int htype) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>deletefromnamelist</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<hname>" + escapeXml(hname) + "</hname>");
        xmlStr.append("<hmobile>" + escapeXml(hmobile) + "</hmobile>");
        xmlStr.append("<htype>" + htype + "</htype>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * uMoney is written as a signed decimal. A negative amount appears as, for example,
     * <money>-5</money>, because no range check is made here.
     */
    public static byte[] fetchMoney(String uSession, String uUserName, int uMoney) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>fetchmoney</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<money>" + uMoney + "</money>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Unlike the other builders, this one reads shared state. The packet carries whatever
     * GameData.gold and GameData.balance hold at the moment it is built, turned into text by
     * string concatenation, rather than values passed in as arguments.
     */
    public static byte[] saveMoney(String uSession, String uUserName, int uMoney) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>savemoney</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<money>" + uMoney + "</money>");
        xmlStr.append("<ugold>" + GameData.gold + "</ugold>");
        xmlStr.append("<ubalance>" + GameData.balance + "</ubalance>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Only the new name is escaped; the session and user fields are inserted as given.
     */
    public static byte[] rename(String uSession, String uUserName, String fnewname) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>rename</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<fnewname>" + escapeXml(fnewname) + "</fnewname>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());

    }

    /**
     * Sends an empty <data></data> block, unlike seekMe, which omits the block entirely.
     */
    public static byte[] getJoke(String uSession, String uUserName) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>getjoke</funid>");
        xmlStr.append("<data>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * extraParam is placed in <birthday> unescaped, and its format is not checked here.
     */
    public static byte[] fortuneTelling(String uSession, String uUserName, String extraParam) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>suanming</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<birthday>" + extraParam + "</birthday>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    public static byte[] playStart(String uSession, String uUserName, String kind) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>play_start</funid>");
        xmlStr.append("<data>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());

    }

    /**
     * score is a String, so it goes out exactly as passed, with no number formatting or
     * validation.
     */
    public static byte[] playEnd(String uSession, String uUserName, String kind, String score) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>play_end</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<kind>" + kind + "</kind>");
        xmlStr.append("<score>" + score + "</score>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());

    }

    /**
     * kind is inserted into <kind> unescaped.
     */
    public static byte[] getScList(String uSession, String uUserName, String kind) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>get_sc_list</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<kind>" + kind + "</kind>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * ri goes into <receiveid> and em into <endowmoney>, both as raw strings with no escaping or
     * numeric check.
     */
    public static byte[] endow(String uSession, String uUserName, String ri, String em) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>endow</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<receiveid>" + ri + "</receiveid>");
        xmlStr.append("<endowmoney>" + em + "</endowmoney>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Shares the receiveid element with endow but sends a goods id instead of an amount.
     */
    public static byte[] endowGoods(String uSession, String uUserName, String ri, String goodsid) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>endowgoods</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<receiveid>" + ri + "</receiveid>");
        xmlStr.append("<goodsid>" + goodsid + "</goodsid>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Carries only the goods id in <data>, with no receiver.
     */
    public static byte[] dropGoods(String uSession, String uUserName, String goodsid) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>dropgoods</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<goodsid>" + goodsid + "</goodsid>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * The three question builders share funid questions and differ only in the <up> value: wan
     * here, da followed by ri in questionDa, and wen in questionWen.
     */
    public static byte[] questionWan(String uSession, String uUserName) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>questions</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<up>wan</up>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());

    }

    public static byte[] questionDa(String uSession, String uUserName, String ri) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>questions</funid>");
        xmlStr.append("<data>");
        // ri is appended directly after da with no separator. For ri "3" this gives <up>da3</up>,
        // and for a null ri it gives <up>danull</up>.
        xmlStr.append("<up>da" + ri + "</up>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());

    }

    /**
     * Differs from questionWan only in the fixed <up> text wen.
     */
    public static byte[] questionWen(String uSession, String uUserName) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>questions</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<up>wen</up>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());

    }

    /**
     * ri is sent as <attackid> here, not as a receiver, together with the room id; neither value
     * is escaped.
     */
    public static byte[] defy(String uSession, String uUserName, String ri, String room) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>defy</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<attackid>" + ri + "</attackid>");
        xmlStr.append("<roomid>" + room + "</roomid>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());

    }

    /**
     * Uses funid defyb, and its one argument goes into an <of> element.
     */
    public static byte[] defyBy(String uSession, String uUserName, String who) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>defyb</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<of>" + who + "</of>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());

    }

    /**
     * No <data> block; only the funid fc identifies the request.
     */
    public static byte[] sendFc(String uSession, String uUserName) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>fc</funid>");
        xmlStr.append("</xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Same shape as sendFc, with funid fbi.
     */
    public static byte[] sendFbi(String uSession, String uUserName) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>fbi</funid>");
        xmlStr.append("</xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * The skill value is inserted into <skill> unescaped.
     */
    public static byte[] fight(String uSession, String uUserName, String skill) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>fighting</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<skill>" + skill + "</skill>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Carries only the session, user and funid flee, with no data block.
     */
    public static byte[] flee(String uSession, String uUserName) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>flee</funid>");
        xmlStr.append("</xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Same shape as flee, with funid surrender.
     */
    public static byte[] surrender(String uSession, String uUserName) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>surrender</funid>");
        xmlStr.append("</xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Same shape as seekRoom, differing only in the funid panshi.
     */
    public static byte[] panShi(String uSession, String uUserName, String roomid) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>panshi</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<roomid>" + roomid + "</roomid>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Same shape as panShi, differing only in the funid baishi.
     */
    public static byte[] baiShi(String uSession, String uUserName, String roomid) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>baishi</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<roomid>" + roomid + "</roomid>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * The content is escaped and wrapped in a <resume> element.
     */
    public static byte[] postMmResume(String uSession, String uUserName, String content) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>mm_post</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<resume>" + escapeXml(content) + "</resume>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());

    }

    /**
     * gender is inserted verbatim into <gender>.
     */
    public static byte[] receiveMmByGender(String uSession, String uUserName, String gender) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>mm_receive</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<gender>" + gender + "</gender>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());

    }

    /**
     * The name is escaped before it goes into <name>, like other free-text fields.
     */
    public static byte[] getMmDetail(String uSession, String uUserName, String name) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>mm_detail</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<name>" + escapeXml(name) + "</name>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Uses hearthit_ok as its own <cmd> rather than a transfer funid, and carries only the session
     * and user in <param>.
     */
    public static byte[] hearthitOk(String uSession, String uUserName) {
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>hearthit_ok</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param></xml>");
        return encodePacket(xmlStr.toString());
    }

    // 在数据前加上4字节大端长度头
    public static byte[] withLengthHeader(byte[] src) {
        // The header holds src.length only; the four header bytes themselves are not counted.
        // Example: a 300-byte src gives header bytes 00 00 01 2C and a 304-byte result. A null src
        // throws NullPointerException here.
        int length = src.length + 4;
        byte[] var = new byte[length];

        // Each shift isolates one byte of the length, lowest at index 3. The (byte) cast keeps the
        // low eight bits, so for 300 index 3 gets 0x2C and index 2 gets (byte)(300 >> 8) = 1. The
        // upper two bytes stay 0 unless src reaches 65536 bytes.
        var[3] = (byte) src.length;
        var[2] = (byte) (src.length >> 8);
        var[1] = (byte) (src.length >> 16);
        var[0] = (byte) (src.length >> 24);

        // Copies src byte by byte after the header, so var[4] is src[0] and the last element is
        // src[src.length - 1].
        for (int i = 4; i < length; i++) {
            var[i] = src[i - 4];
        }
        return var;
    }

    //获取用户信息
    public static byte[] getUi(String uSession, String uUserName,String uid) {
        // uid is inserted unescaped, like the session and user name.
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param>");
        xmlStr.append("<funid>get_ui</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<page>" + uid + "</page>");//通过此字段来传递用户ID值
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());

    }
    
    //删除站内短信
    public static byte[] deleteIdList(String uSession, String uUserName,String uid){
        // Here and in the next three builders, the closing </param> and the <funid> are appended
        // in one call. This produces the same text as the split form used by the earlier builders.
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param><funid>del_ul</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<idlist>" + uid + "</idlist>");//短信ID列表
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }
    
    //商品购买
    public static byte[] buyItem(String uSession, String uUserName,String itemid){
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param><funid>item_buy</funid>");
        xmlStr.append("<data>");
        // itemid is inserted into <itemid> unescaped.
        xmlStr.append("<itemid>" + itemid + "</itemid>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }
    
    //取得聊天室在线用户列表
    public static byte[] getOnlineList(String uSession, String uUserName,String kind){
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param><funid>get_ol</funid>");
        xmlStr.append("<data>");
        // kind is inserted into <kind> unescaped, as in getScList.
        xmlStr.append("<kind>" + kind + "</kind>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }
    
    //取得系统标识ID用户信息
    public static byte[] getUid(String uSession, String uUserName,String sysid){
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>" + uSession + "</sid>");
        xmlStr.append("<uid>" + uUserName + "</uid>");
        xmlStr.append("</param><funid>get_uid</funid>");
        xmlStr.append("<data>");
        // sysid is inserted into <sysid> unescaped.
        xmlStr.append("<sysid>" + sysid + "</sysid>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }
    
    //发送站内短信
    public static byte[] postUi(String uid,String sendor,String receiver,String content){
        // Takes no session argument: the <sid> value is fixed at 333, and uid is the only
        // caller-supplied value in <param>. sendor and receiver are inserted unescaped, and
        // content is escaped.
        StringBuffer xmlStr = new StringBuffer("");
        xmlStr.append("<xml><cmd>transfer</cmd><param>");
        xmlStr.append("<sid>333</sid><uid>"+uid+"</uid>");
        xmlStr.append("</param><funid>post_ui</funid>");
        xmlStr.append("<data>");
        xmlStr.append("<sendor>"+sendor+"</sendor>");
        xmlStr.append("<receiver>" + receiver + "</receiver>");
        xmlStr.append("<content>" + escapeXml(content) + "</content>");
        xmlStr.append("</data></xml>");
        return encodePacket(xmlStr.toString());
    }

    /**
     * Replaces only &, < and >; quote and apostrophe characters pass through unchanged. A null
     * input returns null, and the callers' string concatenation then writes it as the text null.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        // Starts at the input length; each entity makes the output longer, and the buffer grows as
        // needed.
        StringBuffer sb = new StringBuffer(s.length());
        // This is a single pass over the original characters, so the & added by an entity is never
        // escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c".
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Public, so any caller can frame an arbitrary string the same way. The GWSJ marker is joined
     * to the XML before encoding, so it is counted inside the length header and travels as part of
     * the payload.
     */
    public static byte[] encodePacket(String dataString) {
        byte[] var = null;
        try {
            StringBuffer xmlStr = new StringBuffer("");
            xmlStr.append("GWSJ").append(dataString);
            // Encoding as UTF-8 means the header counts bytes, not chars, so a name of two Chinese
            // characters adds six bytes. Example: "<xml/>" becomes "GWSJ<xml/>", 10 bytes, which
            // gives header 00 00 00 0A and 14 bytes in all.
            var = xmlStr.toString().getBytes("UTF-8");
            // The header is added only after encoding, so the length matches the byte count of the
            // final payload rather than the string length.
            var = GameRequestBuilder.withLengthHeader(var);
        }
        catch (Exception e) {
        }
        return var;
    }

}
