/*
 * Console front end that reads lines from standard input and writes to standard output. Images and
 * sounds appear only as bracketed notes, and print pauses with a [MORE] prompt once a screen of
 * lines has been written since the last input.
 */
package mdh.aiee;

import java.applet.AudioClip;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.swing.Icon;

public class AieeText extends Aiee {
    private BufferedReader in_;
    private PrintWriter out_;
    private int outputLines_; // count lines to see if in MORE mode

    public AieeText() {
        in_ = new BufferedReader(new InputStreamReader(System.in));
        out_ = new PrintWriter(System.out, true);
    }

    public String input(String prompt) {
        outputLines_ = 0;
        out_.print(prompt); out_.flush();
        String s = null;
        try {
            s = in_.readLine();
            // End of input exits the program, so callers never get null from here.
            if(s == null) {
                System.exit(1);
            } else {
                log(Global.join(prompt, s));
            }
        } catch(IOException e) {
            e.printStackTrace();
            System.exit(1);
        }
        return s;
    }

    public Icon loadImage(String src) {
        return null;
    }

    public AudioClip loadSound(String src) {
        return null;
    }

    public void playSound(String src, int control) {
        // Stopping a sound prints nothing; play and loop requests both print the same note.
        if(control != CmdSound.STOP) {
            out_.println("[Sound: " + src + "]");
        }
    }

    public void print(String s) {
        outputLines_++;
        // With 24 rows, the 23rd line since the last prompt waits for Enter first; that input call
        // resets the count.
        if(outputLines_ >= getRows() - 1) {
            input("[MORE]");
        }
        out_.print(s);
        out_.flush();
    }

    public void quit() {
        System.exit(0);
    }

    public void showImage(String src) {
        if(src != null) {
            out_.println("[Image: " + src + "]");
        }
    }

    public void title(String s) {
        out_.println(s);
        log(s);
    }
}
