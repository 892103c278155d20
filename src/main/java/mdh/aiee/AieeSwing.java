/*
 * Swing front end: a window with an image label on top, a read-only text area in a scroll pane,
 * and a one-line input field. The Swing event thread puts each entered line on a queue, and the
 * game thread waits in input by polling that queue every 100 ms, so the game loop runs off the
 * event thread. print counts lines and pauses with a [MORE] prompt when the screen fills, and
 * images and sounds are cached by their source path.
 */
package mdh.aiee;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class AieeSwing extends Aiee implements ActionListener {
    private static final Color TEXT_BGCOLOR = new Color(0xeeeeee);
    private static final Color TEXT_FGCOLOR = Color.black;

    private JFrame frame_;
    private JLabel display_;
    private JTextArea output_;
    private JScrollPane outputScroll_;
    private int outputLines_;
    private JTextField input_;
    /**
     * Shared by the event thread, which adds lines, and the game thread, which removes them; both
     * go through the vector's own lock.
     */
    private Vector inputQueue_ = new Vector(8);
    private HashMap audioCache_ = new HashMap();
    private HashMap imageCache_ = new HashMap();

    public void initDisplay() {
        frame_ = new JFrame(Global.VERSION);
        frame_.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel cont = (JPanel) frame_.getContentPane();

        display_ = new JLabel(new ImageIcon("images/aiee.png"));
        display_.setHorizontalAlignment(JLabel.CENTER);
        cont.add(display_, BorderLayout.NORTH);

        output_ = new JTextArea(getRows(), getColumns());
        output_.setEditable(false);
        output_.setBackground(TEXT_BGCOLOR);
        output_.setForeground(TEXT_FGCOLOR);
        output_.setFont(new Font("Monospaced", Font.PLAIN, 12));
        outputScroll_ = new JScrollPane(output_,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        cont.add(outputScroll_, BorderLayout.CENTER);

        input_ = new JTextField(getColumns());
        input_.setFont(new Font("Monospaced", Font.PLAIN, 12));
        input_.addActionListener(this);
        cont.add(input_, BorderLayout.SOUTH);

        frame_.pack();
        frame_.show();
        input_.requestFocus();

        // Called last so the version banner lands in the text area that was just built.
        super.initDisplay();
    }

    public void actionPerformed(ActionEvent ae) {
        if(ae.getSource() == input_) {
            String s = input_.getText();
            input_.setText("");
            // Vector.add locks the vector itself, the same lock input holds while removing.
            inputQueue_.add(s);
        } else {
            throw new IllegalStateException("Unknown action event " +
                    ae.getActionCommand());
        }
    }

    /**
     * Shows the prompt, waits for a queued line, then echoes the line and logs the prompt with it.
     * An interrupt returns null, which ends the run loop.
     */
    public String input(String prompt) {
        output_.append(prompt);
        scrollDown();
        
        String line = null;
        while(true) {
            synchronized(inputQueue_) {
                if(inputQueue_.size() > 0) {
                    line = (String) inputQueue_.remove(0);
                }
            }
            if(line != null) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch(InterruptedException e) {
                System.err.println(e + " in AieeSwing.input()");
                line = null;
                break;
            }
        }

        // Resets the page count so output after a reply starts a fresh screen; it is reset again
        // after the echo so the echoed line isn't counted.
        outputLines_ = 0;
        if(line != null) {
            log(Global.join(prompt, line));
            println(line);
            outputLines_ = 0;
        }
        return line;
    }

    public Icon loadImage(String src) {
        if(src == null) {
            return null;
        }
        Icon icon = (Icon) imageCache_.get(src);
        if(icon == null) {
            icon = new ImageIcon(src);
            imageCache_.put(src, icon);
        }
        return icon;
    }

    /**
     * Only .wav, .au and .mid paths are loaded; anything else prints an error and returns null,
     * which playSound ignores.
     */
    public AudioClip loadSound(String src) {
        if(!src.endsWith(".wav") && !src.endsWith(".au") &&
                !src.endsWith(".mid")) {
            print("ERROR: Unsupported sound format: " + src + "\n");
            return null;
        }

        AudioClip clip = (AudioClip) audioCache_.get(src);
        if(clip == null) {
            try {
                clip = Applet.newAudioClip(new URL("file:" + src));
            } catch(MalformedURLException e) {
                print("ERROR: Invalid sound filename: " + src + "\n");
                return null;
            } 
            // Only clips that loaded are cached, so a bad name is tried again on the next call.
            audioCache_.put(src, clip);
        }
        return clip;
    }

    public void playSound(String src, int control) {
        AudioClip clip = loadSound(src);
        // Any control value other than STOP or PLAY loops the clip.
        if(control == CmdSound.STOP) {
            if(clip != null) {
                clip.stop();
            }
        } else if(control == CmdSound.PLAY) {
            if(clip != null) {
                clip.play();
            }
        } else {
            if(clip != null) {
                clip.loop();
            }
        }
    }

    public void print(String s) {
        // With 24 rows, the 23rd line printed since the last input triggers [MORE]. The text is
        // saved and put back around that prompt so the prompt and its reply vanish, and input has
        // already reset the count.
        outputLines_++;
        if(outputLines_ >= getRows() - 1) {
            String oldtext = output_.getText();
            input("[MORE]");
            output_.setText(oldtext);
        }
        output_.append(s);
    }

    public void quit() {
        setPlaying(false);
        title("GAME OVER");
    }

    /**
     * Moves the scroll bar and the caret to the end so the newest text is in view.
     */
    public void scrollDown() {
        JScrollBar bar = outputScroll_.getVerticalScrollBar();
        bar.setValue(bar.getMaximum());
        int len = output_.getText().length();
        output_.setSelectionStart(len - 1);
        output_.setSelectionEnd(len - 1);
        output_.repaint();
    }

    public void showImage(String src) {
        Icon icon = loadImage(src);
        display_.setIcon(icon);
        scrollDown();
    }

    public void start() {
        inputQueue_.clear();
        run();
    }

    public void title(String s) {
        frame_.setTitle("Aiee!: " + s);
        // The title goes into the window title bar and also, in brackets on its own line, into the
        // text area and the log.
        s = "\n[" + s + "]";
        println(s);
        log(s);
    }
}
