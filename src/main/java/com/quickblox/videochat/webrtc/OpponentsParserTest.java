/*
 * A JUnit 3 test that pushes a sample signaling extension through QBChatMessageExtension.Provider
 * and logs the objects of type f stored under the candidates key. setUp prepares an
 * OpponentsParser and the expected IDs 0 and 1 with matching XML. The test method builds its own
 * namespace-aware pull parser, registers OpponentsParser and IceCandidateParser under the
 * signaling field names, moves to the root element and parses. Errors are reported through fail
 * rather than through assertions on the parsed values.
 */
package com.quickblox.videochat.webrtc;

import android.util.Log;

import com.quickblox.chat.model.QBChatMessageExtension;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.webrtc.f;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OpponentsParserTest extends TestCase {

    private OpponentsParser parser;
    private List<Integer> testOpponetsIDsList;
    private String checkString;

    public OpponentsParserTest() {
    }

    public OpponentsParserTest(String name) {
        super(name);
    }

    /**
     * True when every ID in the argument also appears in the field list. It checks one direction
     * only, so [0] against the field's [0, 1] is true, and an empty argument is always true.
     */
    private boolean isOpponentsIDListEquals(List<Integer> testOpponetsIDsList) {
        for (Integer integer : testOpponetsIDsList) {
            if (!this.testOpponetsIDsList.contains(integer)) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        parser = new OpponentsParser();
        testOpponetsIDsList = new ArrayList<Integer>();

        // Adds 0 and 1, the same IDs as the two opponentID elements in checkString.
        for (int i = 0; i < 2; i++) {
            testOpponetsIDsList.add(i);
        }

        checkString = "<opponentsIDs><opponentID>0</opponentID><opponentID>1</opponentID></opponentsIDs>";
    }

    /**
     * Holds three iceCandidate elements and one opponentID under the jabber:client namespace; this
     * is the input the test method parses.
     */
    private static final String CANDIDATES_MESSGAE_EXTENSION =
                    "<extraParams xmlns='jabber:client'>" +
                    "<callType>1</callType>" +
                    "<platform>android</platform>" +
                    "<callerID>2436269</callerID>" +
                    "<signalType>iceCandidates</signalType>" +
                    "<moduleIdentifier>WebRTCVideoChat</moduleIdentifier>" +
                    "<sessionID>671bf17a-dfb5-49d5-9634-48bcfab08833</sessionID>" +
                    "<version_sdk>2.1</version_sdk>" +
                    "<iceCandidates>" +
                    "<iceCandidate>" +
                    "<sdpMLineIndex>0</sdpMLineIndex>" +
                    "<sdpMid>audio</sdpMid>" +
                    "<candidate>candidate:1420960641 1 udp 2122260223 192.168.1.127 60777 typ host generation 0</candidate>" +
                    "</iceCandidate>" +
                    "<iceCandidate>" +
                        "<sdpMLineIndex>0</sdpMLineIndex>" +
                        "<sdpMid>audio</sdpMid>" +
                        "<candidate>candidate:1420960641 1 udp 2122260223 192.168.1.127 60345 typ host generation 0</candidate>" +
                    "</iceCandidate>" +
                    "<iceCandidate>" +
                    "<sdpMLineIndex>0</sdpMLineIndex>" +
                    "<sdpMid>audio</sdpMid>" +
                    "<candidate>candidate:1420960641 1 udp 2122260223 192.168.1.127 60435 typ host generation 0</candidate>" +
                    "</iceCandidate>" +
                    "</iceCandidates>" +
                    "<opponentsIDs><opponentID>2436266</opponentID></opponentsIDs>" +
                    "</extraParams>";

    private static final String CHAT_MESSGAE_EXTENSION =  "<extraParams>" +
            "<callType>1</callType>" +
            "<platform>android</platform>" +
            "<callerID>2436269</callerID>" +
            "<signalType>call</signalType>" +
            "<moduleIdentifier>WebRTCVideoChat</moduleIdentifier>" +
            "<sessionID>7c525dc2-3bd0-424b-8817-63d811da3038</sessionID>" +
            "<version_sdk>2.1</version_sdk>" +
            "<opponentsIDs>" +
            "<opponentID>2436266</opponentID>" +
            "<opponentID>2436265</opponentID></opponentsIDs></extraParams>";

    /**
     * Same call payload as the constant above, but on one line and with the jabber:client
     * namespace declared on the root element.
     */
    private static final String CHAT_MESSGAE_EXTENSION2 = "<extraParams xmlns='jabber:client'><callType>1</callType><platform>android</platform><callerID>2436269</callerID><signalType>call</signalType><moduleIdentifier>WebRTCVideoChat</moduleIdentifier><sessionID>a1cb2115-6dc8-4510-bce8-6d556973fbc4</sessionID><version_sdk>2.1</version_sdk><opponentsIDs><opponentID>2436266</opponentID><opponentID>2436265</opponentID></opponentsIDs></extraParams>";

    public void testParseMessageExtension() throws InterruptedException {

        String resultXMLExtension = CANDIDATES_MESSGAE_EXTENSION;

        XmlPullParserFactory parserFactory;
        // This local parser shadows the OpponentsParser field for the rest of the method.
        XmlPullParser parser = null;
        try {
            parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            parser = parserFactory.newPullParser();
            // Namespaces are enabled on both the factory and the parser, so getNamespace below
            // reports jabber:client for the root element.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            Reader reader = new StringReader(resultXMLExtension);
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            Log.e("Result", e.getMessage());
            // fail throws, so a null parser never reaches the loop below.
            fail(e.toString());
        }

        // Keys come from each QBSignalField's getValue; the CANDIDATES key is the one later passed
        // to getComplexProperty.
        QBChatMessageExtension.registerComplexPropertyParser(QBSignalingSpec.QBSignalField.OPPONENTS.getValue(), new OpponentsParser());
        QBChatMessageExtension.registerComplexPropertyParser(QBSignalingSpec.QBSignalField.CANDIDATES. getValue(), new IceCandidateParser());

        QBChatMessageExtension.Provider provider = new QBChatMessageExtension.Provider();


        try {
            // This skips to the first start tag, extraParams, because the provider expects the
            // parser to be positioned on the extension element.
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    break;
                }
            }
            Log.i("Result", parser.getName());
            Log.i("Result", parser.getNamespace());

            QBChatMessageExtension ext = (QBChatMessageExtension) provider.parseExtension(parser);

            Log.d("Result", ext.getProperties().toString());
            // The cast is unchecked, so a List holding other types passes here and fails only when
            // the loop reads an element as f.
            List<f> candidates =  (List<f>)ext.getComplexProperty(QBSignalingSpec.QBSignalField.CANDIDATES.getValue());
            for (f iceCandidate : candidates) {
                // substring(0, 20) needs c to hold at least 20 characters, or
                // StringIndexOutOfBoundsException is thrown and the catch fails the test.
                Log.d("Result", "Received ice candidate:" + iceCandidate.a + " " + iceCandidate.b + " " + iceCandidate.c.substring(0, 20));
            }

        } catch (Exception e) {
            // Any exception from scanning or parsing is logged and turned into a test failure.
            Log.e("Result", e.getMessage());
            fail(e.toString());
        }

        // Keeps the test running for three seconds after parsing; an interrupt propagates through
        // the declared InterruptedException.
        Thread.sleep(3000);
    }
}
