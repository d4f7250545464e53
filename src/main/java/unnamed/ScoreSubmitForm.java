/*
 * Collects a player's name and email, stores them with the current score on the phone, and then
 * sends the score to an online scoreboard over HTTP. The static fields score, gameData and
 * recordStore, plus Engine.pendingText (name) and Engine.pendingTitle (email), carry the shared
 * state between the constructor, commandAction, saveGame, loadGame and run. saveGame overwrites
 * record 1 of the "DDBB" store, which loadGame creates on first use, so loadGame must have run
 * once before a save can succeed. Pressing OK saves locally and then starts a background thread
 * that makes the request and returns to the intro screen.
 */
package unnamed;

import engine.Engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreSubmitForm extends Form implements Runnable, CommandListener
{
    /**
     * Static so both the saved record and the HTTP query read the same value.
     */
    public static int score = 0;
    private int responseCode;
    private HttpConnection connection;
    /**
     * One handle is shared by save and load; each opens it, uses it and closes it, and it is null
     * while closed.
     */
    private static RecordStore recordStore;
    /**
     * The saved record has the layout score%name&email$defaultText+.
     */
    public static String gameData = "0%A!B";
    private TextField nameField;
    private TextField emailField;
    private Command cancelCommand;
    private Command okCommand = new Command("OK", Command.SCREEN, 1);
    /**
     * Created once in the constructor and only started when OK passes validation.
     */
    private Thread submitThread;
    public ScoreSubmitForm()
    {
        super("Submit Your Score");
        this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        // Both fields start with a single space, so a field the user never edits still passes the
        // empty check on OK.
        this.nameField = new TextField("Name:", " ", 15, TextField.ANY);
        this.emailField = new TextField("Email:", " ", 30, TextField.ANY);
        // Prefills the fields with the name and email from an earlier entry, if there is one.
        if (Engine.pendingText != null)
            this.nameField.setString(Engine.pendingText);
        if (Engine.pendingTitle != null)
            this.emailField.setString(Engine.pendingTitle);

        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
        this.append(this.nameField);
        this.append(this.emailField);
        this.submitThread = new Thread(this);
        this.setCommandListener(this);
    }

    public final void commandAction(javax.microedition.lcdui.Command command, Displayable displayable)
    {
        if (command == this.okCommand)
        {
            Engine.pendingText = this.nameField.getString();
            Engine.pendingTitle = this.emailField.getString();
            // Rejects a blank name or email and keeps the form open so the user can correct it.
            if (Engine.pendingText.equals("") || (Engine.pendingText) == null
                || Engine.pendingTitle.equals("") || (Engine.pendingTitle) == null)
            {
                this.append("Please fill in name and e-mail\n");
                return;
            }

            // The score is stored on the phone before the network attempt, so it is kept even if
            // the submission fails.
            this.saveGame();
            this.append(new StringBuffer().append("Name:").append(Engine.pendingText).append("\nEmail: ").append(Engine.pendingTitle).append("\n").
                        append("Score: ").append(score).append("\n").
                        toString());
            // The HTTP call runs on its own thread so the user-interface event thread is not
            // blocked while the request waits.
            this.submitThread.start();
        }
        else if (command == this.cancelCommand)
        {
            // Cancel takes the same return path that run uses in its finally block.
            Engine.model.state = 2;
            GameCanvas.enterGame(Engine.model, false, false, true);
            Engine.display.setCurrent(Engine.introScreen);
        }
    }

    /** Keeps the score on the phone without sending it. */
    public final void endGame()
    {
        this.saveGame();
    }

    public final void saveGame()
    {
        System.out.println("saveGame is called...");
        gameData = new StringBuffer().append(score).append("%").append(Engine.pendingText).append("&").append(Engine.pendingTitle).append("$").append(Engine.defaultText).append("+").toString();
        try
        {
            byte toStore[];
            try
            {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(byteOut);
                // writeUTF adds a two-byte length prefix, which readUTF in loadGame relies on to
                // read the string back.
                out.writeUTF(gameData);
                toStore = byteOut.toByteArray();
                out.close();
            }
            catch (IOException ex)
            {
                // The IOException is turned into a RecordStoreException so one catch block handles
                // both kinds of failure.
                throw new RecordStoreException();
            }
            recordStore = RecordStore.openRecordStore("DDBB", true);
            // setRecord only overwrites an existing record; if record 1 is missing it throws, and
            // the save is dropped silently.
            recordStore.setRecord(1, toStore, 0, toStore.length);
            closeRecordStore();
        }
        catch (RecordStoreException ex)
        {
            return;
        }
    }

    public static void loadGame()
    {
        System.out.println("getRecord called...");
        try
        {
            // Passing true creates the store if it does not exist yet.
            recordStore = RecordStore.openRecordStore("DDBB", true);
            if (recordStore.getNumRecords() == 0)
            {
                // first time game loaded...
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(byteOut);
                try
                {
                    byte toStore[];
                    try
                    {
                        // On first use, a default record with score 0 and empty fields is seeded.
                        // In a new store, addRecord gives this record ID 1, which later saves
                        // overwrite.
                        gameData = "0%&$+";
                        out.writeUTF(gameData);
                        toStore = byteOut.toByteArray();
                        out.close();
                    }
                    catch (IOException ex)
                    {
                        System.out.println(ex);
                        throw new RecordStoreException();
                    }
                    recordStore.addRecord(toStore, 0, toStore.length);
                }
                catch (RecordStoreException ex)
                {
                    closeRecordStore();
                    System.out.println(ex);
                }
            }
            else
            {
                // Any record already there is read back into gameData.
                byte[] data = recordStore.getRecord(1);
                if (data != null)
                {
                    try
                    {
                        ByteArrayInputStream bais = new ByteArrayInputStream(data);
                        DataInputStream dis = new DataInputStream(bais);
                        gameData = dis.readUTF();
                        System.out.println(new StringBuffer().append("gameData=").append(gameData).toString());
                        dis.close();
                        // An empty stored string is replaced with the default layout, so later
                        // code always sees the separators.
                        if (gameData.equals(""))
                        {
                            gameData = "0%&$+";
                        }
                    }
                    catch (IOException ex)
                    {
                    }
                }
            }
        }
        catch (RecordStoreException ex)
        {
            System.out.println(ex);
        }
        // Runs on both success and failure paths so the store does not stay open between calls.
        closeRecordStore();
    }

    private static void closeRecordStore()
    {
        if (recordStore != null)
        {
            try
            {
                // Errors on close are ignored, and the handle is set to null in every case so the
                // next call opens a fresh one.
                recordStore.closeRecordStore();
            }
            catch (RecordStoreException ex)
            {
            }
            recordStore = null;
        }
    }

    // Percent-encodes a value so it can be placed safely in a URL query string
    private static String urlEncode(String text) throws java.io.UnsupportedEncodingException
    {
        // Encodes the UTF-8 bytes rather than the chars, so a character such as é (bytes 0xC3
        // 0xA9) becomes "%C3%A9".
        byte[] bytes = text.getBytes("UTF-8");
        StringBuffer out = new StringBuffer();
        for (int k = 0; k < bytes.length; k++)
        {
            // Masking turns the signed byte into the range 0..255, for example -61 becomes 195
            // (0xC3).
            int ch = bytes[k] & 0xFF;
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                || ch == '-' || ch == '_' || ch == '.' || ch == '@')
            {
                out.append((char) ch);
            }
            else
            {
                out.append('%');
                // The high nibble and then the low nibble give two uppercase hex digits, for
                // example 0x20 becomes "%20".
                out.append("0123456789ABCDEF".charAt(ch >> 4));
                out.append("0123456789ABCDEF".charAt(ch & 0xF));
            }
        }
        return out.toString();
    }

    public final void run()
    {
        this.append("Please wait while retrieving online scores...");
        try
        {
            System.out.println(new StringBuffer().append("midlet.newlyname=").append(Engine.pendingText).toString());
            System.out.println(new StringBuffer().append("midlet.newlycountry=").append(Engine.defaultText).toString());
            System.out.println(new StringBuffer().append("midlet.newlyemai=").append(Engine.pendingTitle).toString());
            // The request is a GET with the fields in the query string. Spaces in the name are
            // changed to underscores before encoding, while the email is only percent-encoded.
            this.connection = (HttpConnection)Connector.open(new StringBuffer().append("http://scores.example/backend/scoresubmission.asp").
                    append("?game=").append("World_Domination").
                    append("&name=").append(urlEncode(Engine.pendingText.replace(' ', '_'))).
                    append("&score=").append(score).
                    append("&series=N60").
                    append("&email=").append(urlEncode(Engine.pendingTitle)).
                    toString());
            // Reading the response code sends the request. The code is only printed, so any HTTP
            // status takes the success path.
            this.responseCode = this.connection.getResponseCode();
            System.out.println(new StringBuffer().append("xxxxxxxxxxxxx:").append(this.responseCode).toString());
            System.out.println("assert1");
            // Removing OK and Cancel stops a second submission or a cancel while the form is still
            // on screen.
            this.removeCommand(this.okCommand);
            this.removeCommand(this.cancelCommand);
            System.out.println("assert2");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Deletes every item on the form, from the last one backwards, so only the failure
            // message is left.
            while (this.size() >= 1)
            {
                this.delete(this.size() - 1);
            }
            this.append("Connection Failed\n");
        }
        finally
        {
            // The finally block runs after both success and failure, so the game always goes back
            // to the intro screen.
            Engine.model.state = 2;
            GameCanvas.enterGame(Engine.model, false, false, true);
            Engine.display.setCurrent(Engine.introScreen);

        }
    }
}
