/*
 * Runs a two-player real-time quiz match over Google Play Games: onCreate auto-matches one
 * opponent while a one-second clock shows the waiting time. Once both sides join a room, each
 * sends a single random roll byte, and the higher roll builds 20 questions from the hero and item
 * JSON assets, sends them as a JSON array, and both sides start a four-second countdown. Each
 * question is shown by a fragment with a 5.2-second timer, and the fragment reports back through
 * InterfaceAnswer. That sends a two-byte update to the opponent and advances answeredCount, which
 * is the shared index into arrayQuiz and into the row of result icons. Incoming messages are told
 * apart only by their length, and the match ends in endGame once both sides reach 20 answers or
 * the opponent is gone.
 */
package com.jalmetro.mlbbquiz

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.images.ImageManager
import com.google.android.gms.games.Games
import com.google.android.gms.games.GamesStatusCodes
import com.google.android.gms.games.RealTimeMultiplayerClient
import com.google.android.gms.games.multiplayer.Room
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener
import com.google.android.gms.games.multiplayer.realtime.RoomConfig
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap
import java.util.Random
import org.json.JSONArray
import org.json.JSONObject

class ActivityPlayPvP : AppCompatActivity(), InterfaceAnswer, DialogListener {

    /**
     * Filled asynchronously by the currentPlayer lookup in onCreate, and used in onJoinedRoom to
     * find this device's participant id in the room.
     */
    private var myPlayerId = ""
    /**
     * Set in onJoinedRoom and compared as a string against opponentId to break equal rolls.
     */
    private var myParticipantId: String? = null
    /**
     * A value from 0 to 99, so it fits in one signed byte without wrapping when sent in
     * onJoinedRoom and compared with the opponent's byte.
     */
    private var myRoll = Random().nextInt(100)
    /**
     * Type code of the question on screen, from 0 to 9; the question timer's onFinish reads it to
     * cast the current fragment to the right class.
     */
    private var questionType = -1
    private val logTag = "ActivityPlayPvP"
    /**
     * Main-thread handler that drives only the waiting clock mRun, so removeCallbacks(mRun) on it
     * stops that clock without touching the one-off Handler() instances used elsewhere.
     */
    private val handler = Handler()

    lateinit var mGoogleSignIn : GoogleSignInAccount
    lateinit var mRoomConfig : RoomConfig
    lateinit var mMultiplayerClient: RealTimeMultiplayerClient
    /**
     * Room id from onRoomCreated or onJoinedRoom; every send and leave call force-unwraps it.
     */
    var roomId : String? = null
    /**
     * Participant id of the single other player, taken in onJoinedRoom, and the only recipient of
     * every message.
     */
    var opponentId : String? = null
    lateinit var timer: CountDownTimer
    /**
     * The 20 question objects, each with "t" (type), "a" (comma-separated option indices) and, for
     * most types, "c" (index of the correct option); set either locally by the roll winner or from
     * the received JSON.
     */
    lateinit var arrayQuiz : JSONArray

    /**
     * Number of this player's questions answered so far, from 0 to 20: it is both the index of the
     * next question in arrayQuiz and, after the increment, the 1-based slot shown and sent for the
     * last answer.
     */
    var answeredCount = 0
    /**
     * True only between onRoomCreated and onJoinedRoom, so onLeftRoom can tell a cancelled search
     * from leaving after a match.
     */
    var waitingForRoom = false
    /**
     * Set true when the opponent is found, and false when the room drops or the opponent has
     * finished first; on the 20th answer it decides between waiting and ending at once.
     */
    var opponentConnected = false
    var opoScore = 0
    lateinit var myPict : Uri
    lateinit var opoPict : Uri
    lateinit var opoName : String

    lateinit var spHelp : PrefsStore
    /**
     * Looping background music, created when the quiz starts, paused in onStop, resumed in
     * onRestart and released in onDestroy.
     */
    private var bgPlayer: MediaPlayer? = null
    /**
     * Self-reposting one-second tick for the waiting clock; it must stay a field so
     * removeCallbacks can find the same instance.
     */
    lateinit var mRun: Runnable
    private var seconds = 0
    private var minutes = 0
    private var myScore = 0
    /**
     * Holds one sound effect at a time; playSound releases the old one before creating the next.
     */
    private var sfxPlayer : MediaPlayer? = null
    /**
     * Player for hero quotes requested by the quiz fragments through playQuote.
     */
    private var quotesPlayer : MediaPlayer? = null

    /**
     * Correct answers per category, counted from the cat value given to onCorrectAnswer and passed
     * on to the game-over screen.
     */
    private var poinHero = 0
    private var poinSkill = 0
    private var poinBuild = 0

    //Message listener
    private val messageListener = RealTimeMessageReceivedListener { realTimeMessage ->
        val bytes: ByteArray = realTimeMessage.messageData
        // Message kinds are told apart only by size: one byte is the opponent's roll, two bytes
        // are an answer update from sendUpdate, and anything longer is the serialized question
        // array.
        if(bytes.size == 1) {
            // The roll arrives as a signed Byte, but rolls stay from 0 to 99, so the comparison
            // with the Int myRoll matches the sent value.
            val opponentRoll = bytes[0]
            // The higher roll builds the questions; on equal rolls, the higher participant id.
            if(myRoll > opponentRoll || (myRoll == opponentRoll.toInt() && myParticipantId!! > opponentId!!)) {
                Log.d(logTag, "pembuat soal")
                val array = JSONArray()
                // Builds exactly 20 questions, matching the 20 answers after which both sides end
                // the match.
                for(a in 0 until 20) {
                    // Picks one of the ten question types, 0 to 9, at random for each question.
                    val type = Random().nextInt(10)
                    val obj = JSONObject()
                    obj.put("t", type)

                    when (type) {
                        //0 -> Hero name
                        0 -> {
                            // For the four-option types, "c" is drawn from 0 to 3, so it always
                            // points inside the four options built here.
                            obj.put("a", buildOptions("name"))
                            obj.put("c", Random().nextInt(4))
                        }
                        //1 -> Hero role
                        1 -> {
                            // Role questions carry a single index and no "c"; showNextQuestion
                            // then reads correct as 0 through optInt.
                            obj.put("a", buildOptions("role"))
                        }
                        //2 -> Item name
                        2 -> {
                            obj.put("a", buildItemOptions("name"))
                            obj.put("c", Random().nextInt(4))
                        }
                        //3 -> Item price
                        3 -> {
                            obj.put("a", buildItemOptions("price"))
                            obj.put("c", Random().nextInt(4))
                        }
                        //4 -> Item role
                        4 -> {
                            obj.put("a", buildItemOptions("role"))
                        }
                        //5 -> Skill HS
                        5 -> {
                            // Both skill types build six options, so their correct index is drawn
                            // from 0 to 5 instead.
                            obj.put("a", buildOptions("skill"))
                            obj.put("c", Random().nextInt(6))
                        }
                        //6 -> Skill name
                        6 -> {
                            obj.put("a", buildOptions("skillName"))
                            obj.put("c", Random().nextInt(4))
                        }
                        //7 -> Skill SH
                        7 -> {
                            obj.put("a", buildOptions("skill"))
                            obj.put("c", Random().nextInt(6))
                        }
                        //8 -> Skin
                        8 -> {
                            obj.put("a", buildOptions("skin"))
                            obj.put("c", Random().nextInt(4))
                        }
                        //9 -> Quotes
                        9 -> {
                            obj.put("a", buildOptions("quotes"))
                            obj.put("c", Random().nextInt(4))
                        }
                    }
                    array.put(obj)
                }

                // The builder keeps its own copy in arrayQuiz so showNextQuestion works the same
                // on both devices.
                arrayQuiz = array
                Log.d(logTag, "buildQuizData ++ $array")

                val data = arrayQuiz.toString()
                Log.d(logTag, data)
                // UTF-8 bytes of a 20-object JSON array are far longer than two bytes, so the
                // receiver takes it down the quiz-data branch and never mistakes it for a roll or
                // an answer.
                val byteData =  data.toByteArray(Charset.forName("UTF-8"))
                // Sent reliably, so a failed delivery comes back through messageSentListener with
                // a status code.
                mMultiplayerClient.sendReliableMessage(byteData, roomId!!, opponentId!!, messageSentListener)
                // The builder starts its countdown right after sending, and the receiver starts
                // its own on arrival, so the two quizzes begin at about the same time.
                startQuizCountdown()

            } else {
                Log.d(logTag, "dapat soal")
            }
        }

        //Handle JSONArray
        if(bytes.size > 2) {
            // Decoded with the same charset the builder used, then parsed back into the shared
            // question array.
            val arrayString = String(bytes, Charset.forName("UTF-8"))
            arrayQuiz = JSONArray(arrayString)
            Log.d(logTag, arrayQuiz.toString())
            startQuizCountdown()
        }

        //Handle opponent's answer
        if(bytes.size == 2) {

            // Byte 0 is the opponent's answeredCount after the increment, from 1 to 20, and picks
            // which of the 20 opponent icons to mark.
            val opoAnswer = bytes[0]
            // Byte 1 is 1 for a correct answer and 0 otherwise; only a correct one raises
            // opoScore.
            val opoIsCorrect = bytes[1]

            if(opoIsCorrect == 1.toByte()) {
                val tvOpo = findViewCached(R.id.tv_opoScore) as TextView
                opoScore += 1
                tvOpo.text = opoScore.toString()

                // Slot numbers match the iv_opo1 to iv_opo20 views; any other value marks nothing.
                when (opoAnswer.toInt()) {
                    1 -> {
                        val iv = findViewCached(R.id.iv_opo1) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    2 -> {
                        val iv = findViewCached(R.id.iv_opo2) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    3 -> {
                        val iv = findViewCached(R.id.iv_opo3) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    4 -> {
                        val iv = findViewCached(R.id.iv_opo4) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    5 -> {
                        val iv = findViewCached(R.id.iv_opo5) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    6 -> {
                        val iv = findViewCached(R.id.iv_opo6) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    7 -> {
                        val iv = findViewCached(R.id.iv_opo7) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    8 -> {
                        val iv = findViewCached(R.id.iv_opo8) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    9 -> {
                        val iv = findViewCached(R.id.iv_opo9) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    10 -> {
                        val iv = findViewCached(R.id.iv_opo10) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    11 -> {
                        val iv = findViewCached(R.id.iv_opo11) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    12 -> {
                        val iv = findViewCached(R.id.iv_opo12) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    13 -> {
                        val iv = findViewCached(R.id.iv_opo13) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    14 -> {
                        val iv = findViewCached(R.id.iv_opo14) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    15 -> {
                        val iv = findViewCached(R.id.iv_opo15) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    16 -> {
                        val iv = findViewCached(R.id.iv_opo16) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    17 -> {
                        val iv = findViewCached(R.id.iv_opo17) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    18 -> {
                        val iv = findViewCached(R.id.iv_opo18) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    19 -> {
                        val iv = findViewCached(R.id.iv_opo19) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                    20 -> {
                        val iv = findViewCached(R.id.iv_opo20) as ImageView
                        iv.setImageResource(R.drawable.i_correct)
                    }
                }
            } else {
                // Mirrors the correct branch with the wrong icon and leaves opoScore unchanged.
                when (opoAnswer.toInt()) {
                    1 -> {
                        val iv = findViewCached(R.id.iv_opo1) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    2 -> {
                        val iv = findViewCached(R.id.iv_opo2) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    3 -> {
                        val iv = findViewCached(R.id.iv_opo3) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    4 -> {
                        val iv = findViewCached(R.id.iv_opo4) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    5 -> {
                        val iv = findViewCached(R.id.iv_opo5) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    6 -> {
                        val iv = findViewCached(R.id.iv_opo6) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    7 -> {
                        val iv = findViewCached(R.id.iv_opo7) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    8 -> {
                        val iv = findViewCached(R.id.iv_opo8) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    9 -> {
                        val iv = findViewCached(R.id.iv_opo9) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    10 -> {
                        val iv = findViewCached(R.id.iv_opo10) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    11 -> {
                        val iv = findViewCached(R.id.iv_opo11) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    12 -> {
                        val iv = findViewCached(R.id.iv_opo12) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    13 -> {
                        val iv = findViewCached(R.id.iv_opo13) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    14 -> {
                        val iv = findViewCached(R.id.iv_opo14) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    15 -> {
                        val iv = findViewCached(R.id.iv_opo15) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    16 -> {
                        val iv = findViewCached(R.id.iv_opo16) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    17 -> {
                        val iv = findViewCached(R.id.iv_opo17) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    18 -> {
                        val iv = findViewCached(R.id.iv_opo18) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    19 -> {
                        val iv = findViewCached(R.id.iv_opo19) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                    20 -> {
                        val iv = findViewCached(R.id.iv_opo20) as ImageView
                        iv.setImageResource(R.drawable.i_wrong)
                    }
                }
            }

            //if oponent finished
            if(opoAnswer.toInt() == 20 && answeredCount < 20) {
                // The opponent has finished while this player has not, so clearing the flag makes
                // this player's 20th answer go straight to endGame instead of the waiting
                // fragment.
                opponentConnected = false
            }

            //if opponent finished
            //check if client also finished
            //if true then endGame
            if(opoAnswer.toInt() == 20 && answeredCount == 20) {
                // Both sides are done, so this side, having the later event, ends the match; if
                // this player finished first, their own 20th-answer path showed FragmentWaiting
                // and is waiting for this message.
                endGame()
            }
        }
    }

    //Message sent listener
    private val messageSentListener = RealTimeMultiplayerClient.ReliableMessageSentCallback { statusCode, tokenId, recipientId ->
            Log.d(logTag, "onRealTimeMessageSent ++ statusCode $statusCode - tokenId $tokenId - recipientId $recipientId")
            // For these two send status codes only, the question timer is stopped and a blocking
            // dialog is shown after 1.5 seconds; confirming it finishes the activity through
            // onDialogPositive.
            if(statusCode == 6502 || statusCode == 7004)
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        // timer is a lateinit field assigned only in showNextQuestion, so a failed
                        // send during the roll exchange would throw without this check.
                        if (::timer.isInitialized) timer.cancel()
                        showDialog("Terputus", "Koneksi ke server terputus!")
                    }
                }, 1500)
        }

    //Room listener
    private val roomUpdateListener: RoomUpdateListener = object : RoomUpdateListener {
        // Called once the automatch room exists on the server but before an opponent has joined.
        override fun onRoomCreated(statusCode: Int, room: Room?) {
            Log.d(logTag,
                "onRoomCreated  --  status:$statusCode | id:${room?.roomId} | other:${room?.participantIds} - ${room?.status}")
            // Any failure or a missing room stops the flow here with a dialog; the message text is
            // chosen from the status code, and unknown codes show the raw code and its status
            // string.
            if (statusCode != GamesStatusCodes.STATUS_OK || room == null) {
                val statusRoom = GamesStatusCodes.getStatusCodeString(statusCode)

                // Chosen by status code: 4 and 6 get their own resource strings, and every other
                // code uses the generic text with code and status string appended.
                if(statusCode == 4)
                    showDialog("Error", resources.getString(R.string.update_play_game))
                else if(statusCode == 6)
                    showDialog("Error", resources.getString(R.string.periksa_jaringan))
                else
                    showDialog("Error", resources.getString(R.string.disconnect_from_server) + " (code: " + statusCode + " status: " + statusRoom + ")")

                return
            }

            // Stored now so the cancel button can leave this room while the search is still
            // running.
            roomId = room.roomId
            val tvStatus = findViewCached(R.id.tv_status) as TextView
            tvStatus.text = resources.getString(R.string.mencari)
            val bCancel = findViewCached(R.id.b_cancel) as Button
            bCancel.visibility = View.VISIBLE
            // Marks the search phase so that onLeftRoom after a cancel closes the activity.
            waitingForRoom = true
        }

        // Called once the opponent has joined and the room is ready; the error path shows a dialog
        // and returns before any message is sent.
        override fun onJoinedRoom(statusCode: Int, room: Room?) {
            // Cleared first, so a later leave from endGame does not also trigger the finish in
            // onLeftRoom.
            waitingForRoom = false
            if (statusCode != GamesStatusCodes.STATUS_OK || room == null) {
                showDialog("Error", resources.getString(R.string.disconnect_from_server) + " (code: " + statusCode + " status: " + GamesStatusCodes.getStatusCodeString(statusCode) + ")")
                return
            }
            roomId = room?.roomId
            // myPlayerId comes from the player lookup started in onCreate.
            myParticipantId = room?.getParticipantId(myPlayerId)

            val tvStatus = findViewCached(R.id.tv_status) as TextView
            tvStatus.text = resources.getString(R.string.menyiapkan)

            //Add oponent name
            for(p in room?.participants!!) {
                // With automatch criteria of exactly one opponent, this loop finds one other
                // participant and takes its id, name and picture.
                if(p.participantId != myParticipantId) {
                    opponentId = p.participantId
                    opoName = p.displayName
                    opoPict = p.iconImageUri

                    ImageManager.create(applicationContext)
                        .loadImage(findViewCached(R.id.iv_opo) as ImageView, opoPict)

                    val tvOpo = findViewCached(R.id.tv_opoName) as TextView
                    tvOpo.text = opoName
                    // Marks the opponent as present so that finishing first shows the waiting
                    // fragment instead of ending the match.
                    opponentConnected = true
                }
            }

            //Anim my icon
            showPlayer(findViewCached(R.id.ll_my) as LinearLayout)

            // The one-second delay staggers the two player icons' pop animations before the roll
            // is sent.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    //Anim ic oponent
                    showPlayer(findViewCached(R.id.ll_opo) as LinearLayout)

                    //Send the roll for making questions
                    val myRollData = myRoll.toByte()
                    // The roll is sent as one byte, which the receiver recognizes by bytes.size ==
                    // 1.
                    mMultiplayerClient.sendReliableMessage(byteArrayOf(myRollData), roomId!!, opponentId!!, messageSentListener)
                }
            }, 1000)

        }

        // Fires after leave; it finishes the activity only for a cancel during the search, since
        // endGame already finishes by itself.
        override fun onLeftRoom(statusCode: Int, roomId: String) {
            if(waitingForRoom)
                finish()
        }

    }

    //Status room listener
    private val roomStatusListener: RoomStatusUpdateListener = object : RoomStatusUpdateListener {
        // Shows the disconnect icon and treats the opponent as gone, so this player's remaining
        // answers end the match without waiting.
        override fun onDisconnectedFromRoom(room: Room?) {
            val ivDisconnect = findViewCached(R.id.iv_disconnect) as ImageView
            ivDisconnect.visibility = View.VISIBLE
            // Once this flag is false, the 20th answer goes directly to endGame.
            opponentConnected = false

            //if client finished
            //then endGame
            if(answeredCount == 20) {
                // If this player had already answered all 20 and was on the waiting fragment,
                // nothing else would end the match, so it ends here.
                endGame()
            }
        }

        override fun onPeerJoined(room: Room?, peers : List<String>) {
        }

        override fun onPeersConnected(room: Room?, peers: MutableList<String>) {}

        override fun onPeerDeclined(room: Room?, peers: MutableList<String>) {}

        override fun onPeerInvitedToRoom(room: Room?, peers: MutableList<String>) {}

        override fun onPeersDisconnected(room: Room?, peers: MutableList<String>) {}

        override fun onPeerLeft(room: Room?, peers: MutableList<String>) {}

        override fun onP2PConnected(participantId: String) {}

        override fun onP2PDisconnected(participantId: String) {}
    }

    /**
     * Sets up the waiting screen, starts the elapsed clock, and creates an automatch room whose
     * listeners drive the rest of the match.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wait_pvp)
        supportActionBar?.hide()

        // Requires a signed-in account; the force-unwrap throws if none is available.
        mGoogleSignIn = GoogleSignIn.getLastSignedInAccount(this)!!
        mMultiplayerClient = Games.getRealTimeMultiplayerClient(this, mGoogleSignIn)
        val playersClient = Games.getPlayersClient(this, mGoogleSignIn)
        // Asynchronous: myPlayerId stays empty until this listener runs.
        playersClient.currentPlayer.addOnSuccessListener {
            myPlayerId = it.playerId
        }
        spHelp = PrefsStore(this)

        Glide.with(this)
            .load(R.drawable.wait2)
            .into(findViewCached(R.id.iv_wait) as ImageView)

        // Advances the waiting clock once per second, rolling seconds into minutes at 60.
        mRun = object : Runnable {
            override fun run() {
                seconds += 1
                if (seconds == 60) {
                    seconds = 0
                    minutes += 1
                }
                var secondsStr = seconds.toString()
                var minutesStr = minutes.toString()
                // Pads each part to two digits; for example, 65 ticks leave minutes 1 and seconds
                // 5, shown as "01:05".
                if(secondsStr.length == 1)
                    secondsStr = "0$secondsStr"
                if(minutesStr.length == 1)
                    minutesStr = "0$minutesStr"


                val tvTimer = findViewCached(R.id.tv_timer) as TextView
                tvTimer.text = "$minutesStr:$secondsStr"
                // Reposts itself every second until startQuizCountdown or onStop removes it.
                handler.postDelayed(mRun, 1000)
            }

        }
        handler.postDelayed(mRun, 1000)

        // The player's own picture and name are read from PrefsStore under the "image" and "name"
        // keys.
        myPict = Uri.parse(spHelp.getString("image"))
        val myName = spHelp.getString("name")
        ImageManager.create(this)
            .loadImage(findViewCached(R.id.iv_my) as ImageView, myPict)

        val tvMyName = findViewCached(R.id.tv_myName) as TextView
        tvMyName.text = myName

        // Automatch with a minimum and maximum of one other player and a zero exclusive bitmask,
        // which makes this a strict one-on-one match.
        val criteriaBundle = RoomConfig.createAutoMatchCriteria(1,1, 0)
        // Keeps the screen on for the whole match; endGame clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        //Anim icon myPlayer
        (findViewCached(R.id.ll_my) as LinearLayout).animate().scaleX(0.0f).scaleY(0.0f).duration = 0

        (findViewCached(R.id.ll_opo) as LinearLayout).animate().scaleX(0.0f).scaleY(0.0f).duration = 0

        // Wires all three listeners into one config; the same config is passed to leave in the
        // cancel button and in endGame.
        mRoomConfig = RoomConfig.builder(roomUpdateListener)
            .setMessageReceivedListener(messageListener)
            .setRoomStatusUpdateListener(roomStatusListener)
            .setAutoMatchCriteria(criteriaBundle).build()

        val signinClient = GoogleSignIn.getLastSignedInAccount(this)!!

        val roomClient = Games.getRealTimeMultiplayerClient(this, signinClient)
        // Starts matchmaking; the results arrive in roomUpdateListener.
        roomClient.create(mRoomConfig)

        //Button listener for cancel
        val bCancel = findViewCached(R.id.b_cancel) as Button
        // Cancel only shows after onRoomCreated has set roomId.
        bCancel.setOnClickListener {
            (findViewCached(R.id.b_cancel) as Button).isEnabled = false
            // The button disables itself first so a second tap cannot call leave again; leaving
            // then triggers onLeftRoom, which finishes the activity while waitingForRoom is true.
            mMultiplayerClient.leave(mRoomConfig, roomId!!)
        }
    }

    /**
     * Back is swallowed during a match and only shows a toast, so the player must finish or
     * cancel.
     */
    override fun onBackPressed() {
        Toast.makeText(this, resources.getString(R.string.selesaikan), Toast.LENGTH_SHORT).show()
    }

    /**
     * Stops audio and the waiting clock when the screen is no longer visible; the background music
     * is only paused so that onRestart can resume it.
     */
    override fun onStop() {
        super.onStop()
        bgPlayer?.pause()
        sfxPlayer?.release()
        quotesPlayer?.release()
        handler.removeCallbacks(mRun)
    }

    /**
     * Resumes the paused background music, if the quiz has already started it.
     */
    override fun onRestart() {
        super.onRestart()
        bgPlayer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        bgPlayer?.release()
    }

    /**
     * Called by the question fragment; cat 1, 2 and 3 credit the hero, skill and build counters,
     * and other values credit none.
     */
    override fun onCorrectAnswer(cat : Int) {
        // Incremented before sendUpdate and showNextQuestion, so the update carries the 1-based
        // slot of this answer and the next call reads the following question.
        answeredCount += 1
        sendUpdate(true)

        when(cat) {
            1 -> poinHero++
            2 -> poinSkill++
            3 -> poinBuild++
        }

        // Stops the question timeout so its onFinish cannot disable the next fragment's answers.
        timer.cancel()
        // After the 20th answer, the waiting fragment is shown if the opponent is still playing;
        // otherwise the match ends at once.
        if(answeredCount == 20) {
            Handler().postDelayed({
                showMyAnswer(true)

                // replace with commitAllowingStateLoss lets the swap run from the delayed callback
                // even after state is saved.
                if(opponentConnected) {
                    supportFragmentManager.beginTransaction().replace(R.id.fl_quiz, FragmentWaiting()).commitAllowingStateLoss()
                } else {
                    endGame()
                }
            }, 300L)
        } else {
            // The 300 ms delay lets the fragment show its feedback before the next question
            // replaces it; a wrong answer waits 1000 ms instead.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    showMyAnswer(true)
                    showNextQuestion()
                }
            }, 300)
        }
        playSound(R.raw.correct)
    }

    /**
     * Same flow as onCorrectAnswer but with no category point, a false update and a longer 1000 ms
     * pause before moving on.
     */
    override fun onWrongAnswer() {
        answeredCount += 1
        sendUpdate(false)
        timer.cancel()

        if(answeredCount == 20) {
            Handler().postDelayed({
                showMyAnswer(false)
                if(opponentConnected) {
                    supportFragmentManager.beginTransaction().replace(R.id.fl_quiz, FragmentWaiting()).commitAllowingStateLoss()
                } else {
                    endGame()
                }
            }, 1000)
        } else {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    showMyAnswer(false)
                    showNextQuestion()
                }
            }, 1000)
        }
        playSound(R.raw.wrong)
    }

    /**
     * Plays hero quote audio from assets at quotes/<keyQuotes>.mp3, releasing the previous quote
     * player first so only one quote plays.
     */
    override fun playQuote(keyQuotes: String) {
        quotesPlayer?.release()
        // openFd throws if the asset is missing or compressed in the package.
        val afd = assets.openFd("quotes/$keyQuotes.mp3")
        quotesPlayer = MediaPlayer()
        quotesPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        afd.close()
        // Prepared synchronously on the calling thread before start.
        quotesPlayer?.prepare()
        quotesPlayer?.start()
    }

    /**
     * Builds the "a" field for hero-based questions as a comma-separated string of hero indices,
     * or of "hero-sub" pairs, reloading hero.json on each call.
     */
    fun buildOptions(question : String) : String {
        val hero = JsonAssetLoader(this@ActivityPlayPvP).loadJsonArray("json/hero.json")
        val listInt = ArrayList<String>()
        var temp = ""

        when(question) {
            "name" -> {
                var indexHero : Int
                // Draws until four different hero indices are collected, so hero.json needs at
                // least four entries or this loop never ends.
                while (listInt.size < 4) {
                    indexHero = Random().nextInt(hero.length())
                    if (!listInt.contains("$indexHero")) {
                        listInt.add("$indexHero")
                    }
                }

                return toCsv(listInt)
            }

            "role" -> return "${Random().nextInt(hero.length())}"

            "skin" -> {
                // Options are "heroIndex-skinIndex" pairs with four different heroes, each with a
                // random skin of that hero.
                var index = 0
                var listSkin : JSONArray
                var skinLength : Int
                while (listInt.size < 4) {
                    index = Random().nextInt(hero.length())
                    // temp holds the chosen heroes as ",3,11", and a comma is added on both sides
                    // of the check, so ",1," does not falsely match inside ",11,".
                    if(!"$temp,".contains(",${index},")) {
                        listSkin = hero.getJSONObject(index).getJSONArray("skin")
                        // nextInt throws if a chosen hero has an empty skin array.
                        skinLength = Random().nextInt(listSkin.length())

                        temp += ",$index"
                        listInt.add("$index-$skinLength")
                    }
                }
                return toCsv(listInt)
            }

            "quotes" -> {
                var index = 0
                while (listInt.size < 4) {
                    index = Random().nextInt(hero.length())
                    // Same distinct-hero scheme as skins, with a random quote index per hero; an
                    // empty quotes array would throw in nextInt.
                    if(!"$temp,".contains(",${index},")) {
                        val quotes = hero.getJSONObject(index).getJSONArray("quotes")
                        val indQuote = Random().nextInt(quotes.length())

                        temp += ",$index"
                        listInt.add("$index-$indQuote")
                    }
                }
                return toCsv(listInt)
            }

            "skill" -> {
                var index = 0
                var indSkill = 0
                // Skill questions need six different heroes, each paired with a skill index from 0
                // to 3.
                while (listInt.size < 6) {
                    index = Random().nextInt(hero.length())
                    if(!"$temp,".contains(",${index},")) {
                        indSkill = Random().nextInt(4)

                        temp += ",$index"
                        listInt.add("$index-$indSkill")
                    }
                }
                return toCsv(listInt)
            }

            "skillName" -> {
                var index = 0
                var indSkill = 0
                // Like "skill" but with four options, to match the correct index drawn from 0 to 3
                // by the caller.
                while (listInt.size < 4) {
                    index = Random().nextInt(hero.length())
                    if(!"$temp,".contains(",${index},")) {
                        indSkill = Random().nextInt(4)

                        temp += ",$index"
                        listInt.add("$index-$indSkill")
                    }
                }
                return toCsv(listInt)
            }
        }

        // Reached only for a question key not handled above.
        return "NULL"
    }

    /**
     * Builds the "a" field for item questions from item.json, on the same pattern as buildOptions.
     */
    fun buildItemOptions(question: String) : String {

        val item = JsonAssetLoader(this@ActivityPlayPvP).loadJsonArray("json/item.json")
        val listInt = ArrayList<String>()
        var temp = ""

        when(question) {
            "name" -> {
                var indexItem : Int
                // Four different item indices; item.json needs at least four entries for this to
                // finish.
                while (listInt.size < 4) {
                    indexItem = Random().nextInt(item.length())
                    if (!listInt.contains("$indexItem")) {
                        listInt.add("$indexItem")
                    }
                }

                return toCsv(listInt)
            }

            "role" -> return "${Random().nextInt(item.length())}"

            "price" -> {
                var index = 0
                var price : String
                // Here uniqueness is by price, not index: the four chosen items all have different
                // prices, so item.json needs at least four distinct prices or this never ends.
                while (listInt.size < 4) {
                    index = Random().nextInt(item.length())
                    price = item.getJSONObject(index).getString("price")
                    // Same comma-wrapped membership test as in buildOptions, applied to price
                    // strings.
                    if(!"$temp,".contains(",${price},")) {
                        temp += ",$price"
                        listInt.add("$index")
                    }
                }
                return toCsv(listInt)
            }
        }

        // Reached only for a question key not handled above.
        return "NULL"
    }

    /**
     * Switches from the waiting screen to a four-second countdown, then loads the game layout and
     * shows the first question.
     */
    fun startQuizCountdown() {
        // Stops the waiting clock so it no longer updates tv_timer.
        handler.removeCallbacks(mRun)

        val textStatus = findViewCached(R.id.tv_status) as TextView
        textStatus.visibility = View.GONE
        val img = findViewCached(R.id.iv_wait) as ImageView
        img.visibility = View.GONE
        // This local timer only names the tv_timer view and shadows the CountDownTimer field,
        // which is set only by showNextQuestion.
        val timer = findViewCached(R.id.tv_timer) as TextView
        timer.visibility = View.GONE
        val tvCount = findViewCached(R.id.tv_count) as TextView
        tvCount.visibility = View.VISIBLE

        // Pre-decremented on every tick, so the first tick shows 3 and later ticks count down from
        // there.
        var count = 4
        object : CountDownTimer(4000, 1000) {
            override fun onTick(l: Long) {
                val tvCount = findViewCached(R.id.tv_count) as TextView
                tvCount.text = "${--count}"
            }

            override fun onFinish() {
                // The game layout replaces the waiting layout here, so the views used by the quiz
                // exist only after this point.
                setContentView(R.layout.activity_main_pvp)
                ImageManager.create(applicationContext)
                    .loadImage(findViewCached(R.id.iv_myPict) as ImageView, myPict)

                ImageManager.create(applicationContext)
                    .loadImage(findViewCached(R.id.iv_opoPict) as ImageView, opoPict)

                // answeredCount is still 0 here, so this shows the first question in arrayQuiz.
                showNextQuestion()
                playSound(R.raw.transition)
                // Looping background music starts with the first question and lives until
                // onDestroy.
                bgPlayer = MediaPlayer.create(applicationContext, R.raw.bg_fast)
                bgPlayer?.isLooping = true
                bgPlayer?.start()
            }
        }.start()
    }

    /**
     * Shows question answeredCount from arrayQuiz in fl_quiz and starts its 5.2-second timeout.
     */
    fun showNextQuestion() {
        // Requires answeredCount below arrayQuiz.length(); callers only reach this before the 20th
        // answer.
        val jsonObj = arrayQuiz.getJSONObject(answeredCount)
        questionType = jsonObj.getInt("t")
        val answer = jsonObj.getString("a")
        // optInt gives 0 for the role types 1 and 4, which carry no "c".
        val correct = jsonObj.optInt("c")

        // Maps the type code to its fragment; an unknown code gives null, and the later
        // force-unwrap throws.
        val questionFragment = when (questionType) {
            //0 -> Hero name
            0 -> HeroQuizFragment()
            //1 -> Hero role
            1 -> RoleQuizFragment()
            //2 -> Item name
            2 -> ItemNameQuizFragment()
            //3 -> Item price
            3 -> ItemPriceQuizFragment()
            //4 -> Item role
            4 -> ItemQuizFragment()
            //5 -> Skill HS
            5 -> SkillImageQuizFragment()
            //6 -> Skill name
            6 -> SkillTextQuizFragment()
            //7 -> Skill SH
            7 -> SkillQuizFragment()
            //8 -> Skin
            8 -> SkinQuizFragment()
            //9 -> Quotes
            9 -> QuoteQuizFragment()
            else -> null
        }

        // Splits the options, for example "12,4,7,30" into four strings or "5" into one, and drops
        // trailing empty parts.
        val splitAnswer = answer.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

        val bundle = Bundle()
        bundle.putStringArray("answer", splitAnswer)
        bundle.putInt("correct", correct)
        questionFragment?.arguments = bundle

        // The fragment reads "answer" and "correct" from its arguments.
        supportFragmentManager.beginTransaction().replace(R.id.fl_quiz, questionFragment!!).commitAllowingStateLoss()

        // Counter for the progress bar, captured by the timer below.
        var i = 1
        // Ticks every 50 ms for 5.2 seconds; the field must be assigned here because the answer
        // callbacks cancel it.
        timer = object : CountDownTimer(5200, 50) {
            override fun onTick(l: Long) {
                val progressIndicator = findViewCached(R.id.pb_timer) as ProgressBar
                // Lowers the bar by one point per tick from 99, about 100 points over the timeout.
                progressIndicator.progress = 100 - i++
            }

            // Time is up: the bar is zeroed and the current fragment's answers are disabled; no
            // answer is sent from here.
            override fun onFinish() {
                val progressIndicator = findViewCached(R.id.pb_timer) as ProgressBar
                progressIndicator.progress = 0

                // The fragment found here must be the type for questionType, or the cast below
                // throws ClassCastException.
                val quizFrag = supportFragmentManager.findFragmentById(R.id.fl_quiz)

                when (questionType) {
                    0 -> { //Hero name
                        val frag = quizFrag as HeroQuizFragment
                        frag.disableAnswers()
                    }
                    1 -> { //Hero role
                        val frag = quizFrag as RoleQuizFragment
                        frag.disableAnswers()
                    }
                    2 -> { //Item name
                        val frag = quizFrag as ItemNameQuizFragment
                        frag.disableAnswers()
                    }
                    3 -> { //Item price
                        val frag = quizFrag as ItemPriceQuizFragment
                        frag.disableAnswers()
                    }
                    4 -> { //Item role
                        val frag = quizFrag as ItemQuizFragment
                        frag.disableAnswers()
                    }
                    5 -> { //Skill HS
                        val frag = quizFrag as SkillImageQuizFragment
                        frag.disableAnswers()
                    }
                    6 -> { //Skill name
                        val frag = quizFrag as SkillTextQuizFragment
                        frag.disableAnswers()
                    }
                    7 -> { //Skill SH
                        val frag = quizFrag as SkillQuizFragment
                        frag.disableAnswers()
                    }
                    8 -> { //Skin
                        val frag = quizFrag as SkinQuizFragment
                        frag.disableAnswers()
                    }
                    9 -> { //Quotes
                        val frag = quizFrag as QuoteQuizFragment
                        frag.disableAnswers()
                    }
                }
            }
        }
        timer.start()

    }

    /**
     * Sends this player's progress as two bytes: the 1-based slot just answered and a 1 or 0
     * correctness flag.
     */
    private fun sendUpdate(isCorrect: Boolean) {
        // The fixed two-byte length is what the receiver uses to tell this apart from a roll or
        // quiz data.
        val data = ByteArray(2)
        // answeredCount is at most 20, so it fits in one byte unchanged.
        data[0] = answeredCount.toByte()

        if (isCorrect) {
            data[1] = 1.toByte()
        } else {
            data[1] = 0.toByte()
        }

        Log.d(logTag, "sendUpdate ++ Send to room $roomId - OponentId $opponentId")
        mMultiplayerClient.sendReliableMessage(data, roomId!!, opponentId!!, messageSentListener)
    }

    /**
     * Marks this player's slot answeredCount with the correct or wrong icon, and raises the score
     * only for a correct answer.
     */
    fun showMyAnswer(isCorrect: Boolean) {
        if (isCorrect) {
            val tv = findViewCached(R.id.tv_myScore) as TextView
            myScore += 1
            tv.text = myScore.toString()

            // answeredCount was already incremented, so the first answer fills iv_my1 and the
            // twentieth fills iv_my20.
            when (answeredCount) {
                1 -> {
                    val iv = findViewCached(R.id.iv_my1) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                2 -> {
                    val iv = findViewCached(R.id.iv_my2) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                3 -> {
                    val iv = findViewCached(R.id.iv_my3) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                4 -> {
                    val iv = findViewCached(R.id.iv_my4) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                5 -> {
                    val iv = findViewCached(R.id.iv_my5) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                6 -> {
                    val iv = findViewCached(R.id.iv_my6) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                7 -> {
                    val iv = findViewCached(R.id.iv_my7) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                8 -> {
                    val iv = findViewCached(R.id.iv_my8) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                9 -> {
                    val iv = findViewCached(R.id.iv_my9) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                10 -> {
                    val iv = findViewCached(R.id.iv_my10) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                11 -> {
                    val iv = findViewCached(R.id.iv_my11) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                12 -> {
                    val iv = findViewCached(R.id.iv_my12) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                13 -> {
                    val iv = findViewCached(R.id.iv_my13) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                14 -> {
                    val iv = findViewCached(R.id.iv_my14) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                15 -> {
                    val iv = findViewCached(R.id.iv_my15) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                16 -> {
                    val iv = findViewCached(R.id.iv_my16) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                17 -> {
                    val iv = findViewCached(R.id.iv_my17) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                18 -> {
                    val iv = findViewCached(R.id.iv_my18) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                19 -> {
                    val iv = findViewCached(R.id.iv_my19) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
                20 -> {
                    val iv = findViewCached(R.id.iv_my20) as ImageView
                    iv.setImageResource(R.drawable.i_correct)
                }
            }
        } else {
            // Same slots as above with the wrong icon and no score change.
            when (answeredCount) {
                1 -> {
                    val iv = findViewCached(R.id.iv_my1) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                2 -> {
                    val iv = findViewCached(R.id.iv_my2) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                3 -> {
                    val iv = findViewCached(R.id.iv_my3) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                4 -> {
                    val iv = findViewCached(R.id.iv_my4) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                5 -> {
                    val iv = findViewCached(R.id.iv_my5) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                6 -> {
                    val iv = findViewCached(R.id.iv_my6) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                7 -> {
                    val iv = findViewCached(R.id.iv_my7) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                8 -> {
                    val iv = findViewCached(R.id.iv_my8) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                9 -> {
                    val iv = findViewCached(R.id.iv_my9) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                10 -> {
                    val iv = findViewCached(R.id.iv_my10) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                11 -> {
                    val iv = findViewCached(R.id.iv_my11) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                12 -> {
                    val iv = findViewCached(R.id.iv_my12) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                13 -> {
                    val iv = findViewCached(R.id.iv_my13) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                14 -> {
                    val iv = findViewCached(R.id.iv_my14) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                15 -> {
                    val iv = findViewCached(R.id.iv_my15) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                16 -> {
                    val iv = findViewCached(R.id.iv_my16) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                17 -> {
                    val iv = findViewCached(R.id.iv_my17) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                18 -> {
                    val iv = findViewCached(R.id.iv_my18) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                19 -> {
                    val iv = findViewCached(R.id.iv_my19) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
                20 -> {
                    val iv = findViewCached(R.id.iv_my20) as ImageView
                    iv.setImageResource(R.drawable.i_wrong)
                }
            }
        }
    }

    /**
     * Shows a non-cancelable confirm dialog under the tag "dialog", first removing any earlier one
     * in the same transaction so only one is on screen.
     */
    fun showDialog(title : String, msg : String) {
        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag("dialog")

        if (prev != null) {
            ft.remove(prev)
        }

        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("msg", msg)
        // With cancel false the dialog must be confirmed, and that leads to onDialogPositive.
        bundle.putBoolean("cancel", false)

        val dialog = ConfirmDialogFragment()
        dialog.arguments = bundle
        dialog.show(ft, "dialog")
    }

    /**
     * Every dialog here reports an error, so confirming it closes the match screen.
     */
    override fun onDialogPositive() {
        finish()
    }

    override fun onDialogDismissed() {
    }

    /**
     * Plays a pop sound and scales a player panel from the zero size set in onCreate up to full
     * size over 200 ms.
     */
    fun showPlayer(v : View) {
        playSound(R.raw.pop)
        v.animate().scaleX(1.0f)
            .scaleY(1.0f)
            .duration = 200
    }

    /**
     * Plays a raw sound resource; the previous effect is released first, so a new sound cuts off
     * one still playing.
     */
    fun playSound(id : Int)
    {
        sfxPlayer?.release()
        sfxPlayer = MediaPlayer.create(this@ActivityPlayPvP, id)
        sfxPlayer?.start()
    }

    /**
     * Leaves the room, stops keeping the screen on, and opens the game-over screen with both
     * scores, the opponent's name and picture, and the category counts.
     */
    fun endGame() {
        // waitingForRoom is already false here, so the onLeftRoom that follows does not call
        // finish a second time.
        mMultiplayerClient.leave(mRoomConfig, roomId!!)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val intent = Intent(this@ActivityPlayPvP, ActivityGameOver::class.java)
        intent.putExtra("type", "pvp")
        intent.putExtra("myScore", myScore)
        intent.putExtra("opoScore", opoScore)
        intent.putExtra("opoPict", opoPict.toString())
        intent.putExtra("opoName", opoName)
        intent.putExtra("poinHero", poinHero)
        intent.putExtra("poinSkill", poinSkill)
        intent.putExtra("poinBuild", poinBuild)

        startActivity(intent)
        // Closes this screen so back from game over does not return to a finished match.
        finish()
    }

    companion object {
        /**
         * Turns a list into the compact option string, for example [3, 17, 42] into "3,17,42", by
         * cleaning up ArrayList.toString output.
         */
        private fun toCsv(list: ArrayList<String>): String {
            return list.toString().replace(", ", ",").replace("[", "").replace("]", "")
        }
    }

    /**
     * Created on first use by findViewCached and keyed by view id.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Returns a view by id, calling findViewById only on the first request for that id and serving
     * later requests from viewCache.
     */
    fun findViewCached(id: Int): View {
        if (viewCache == null)
            viewCache = HashMap()
        var view: View? = viewCache!![id]
        // An id missing from the current layout gives null, and the force-unwrap below throws.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view!!
        }
        return view
    }
}
