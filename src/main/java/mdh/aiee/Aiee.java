/*
 * Abstract front end that runs an adventure. A subclass supplies line input, raw output, images,
 * sound and titles. This class handles command-line options, choosing and loading the adventure
 * file, word-wrapping, logging, save and restore, and the main command loop. init fixes the
 * required order: parse arguments, build the display, load the game, mark it playing, then start
 * the loop. The column and row counts drive both wrapping in println and the paging subclasses do
 * in print, and the constructor registers this object as the environment of the current Adventure.
 */
package mdh.aiee;

import java.applet.AudioClip;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.Icon;

public abstract class Aiee implements Runnable {
    /**
     * Default screen size, replaced by the -cols and -rows options.
     */
    protected static final int TEXTCOLUMNS = 80;
    protected static final int TEXTROWS = 24;
    private boolean debug_;
    private String filename_;
    private PrintWriter logger_;
    private boolean playing_;
    private int columns_ = TEXTCOLUMNS;
    private int rows_ = TEXTROWS;

    public Aiee() {
        Adventure.getAdv().setEnvironment(this);
    }

    public int getColumns() {
        return columns_;
    }

    public int getRows() {
        return rows_;
    }

    public boolean getDebug() {
        return debug_;
    }

    public boolean getDump() {
        return dump_;
    }

    public abstract String input(String prompt);

    public String getFilename() {
        return filename_;
    }

    public abstract Icon loadImage(String src);

    public abstract AudioClip loadSound(String src);

    public void init(String[] args) {
        parseArgs(args);
        initDisplay();
        loadGame(getFilename());
        setPlaying(true);
        start();
    }

    public void initDisplay() {
        println(Global.VERSION);
    }

    public boolean isLogging() {
        return (logger_ != null);
    }

    public boolean isPlaying() {
        return playing_;
    }

    /**
     * Falls back to a menu of .xml files in the working directory when no name was given, the file
     * is missing, or the name lacks the .xml suffix; if there are no such files, usage() exits.
     * Any failure while parsing prints a stack trace and exits with status 1.
     */
    public void loadGame(String filename) {
        File file = (filename == null) ? null : new File(filename);
        if(file != null) {
            if(!file.exists()) {
                println(filename + " does not exist!");
                file = null;
            } else if(!filename.endsWith(".xml")) {
                println(filename + " is not an Aiee! adventure!");
                file = null;
            }
        }
        if(file == null) {
            File pwd = new File(System.getProperty("user.dir"));

            String[] filenames = pwd.list(new FilenameFilter() {
                public boolean accept(File dir,String name) {
                    return name.endsWith(".xml");
                }
            });
            if(filenames.length == 0) {
                usage();
            }

            // Cancel is disabled, so menu only returns an index inside filenames.
            int opt = menu("Load adventure:", filenames, false);
            filename = filenames[opt];
            filename_ = filename;
        }

        try {
            println(Global.join("Loading ", filename));
            // The Parser instance is discarded, so any effect of loading has to come from its
            // constructor.
            new Parser(filename);
        } catch(Exception e) {
            e.printStackTrace();
            System.exit(1);
        } 
        // With -dump, the loaded adventure's string form goes to stderr before the intro is shown.
        if(dump_) {
            System.err.println(Adventure.getAdv());
        }

        Adventure.getAdv().intro();
    }

    public void log(String s) {
        if(logger_ != null) {
            logger_.println(s);
        }
    }

    public void loggerStart(String filename) {
        try {
            File file = new File(filename);
            // Appends when the log file already exists and creates it otherwise; autoflush sends
            // each println to the file at once.
            FileWriter fw = new FileWriter(filename, file.exists());
            logger_ = new PrintWriter(fw, true);
            logger_.println(Global.join(">>>LOG started ",
                    new Date().toString()));
        } catch(IOException e) {
            System.err.println("Unable to open logfile " + filename + ": " + e);
            // On failure logging stays off and the game carries on.
            logger_ = null;
        }
    }

    public void loggerStop() {
        if(logger_ != null) {
            logger_.println(Global.join(">>>LOG ended ",
                    new Date().toString()));
            logger_.close();
            logger_ = null;
        }
    }

    /**
     * Options are lettered from 'a', so at most 26 can be offered; with three options, a, b or c
     * in either case are accepted. It keeps asking until it gets exactly one such character, and
     * returns -1 only when cancel is true and the player types 0.
     */
    public int menu(String prompt, String[] options, boolean cancel) {
        println(prompt);
        if(cancel) {
            println("0) (cancel)");
        }
        int len = options.length;
        for(int i = 0; i < len; i++) {
            char c = (char) ('a' + i);
            println(Global.join(Global.toString(c), ") ", options[i]));
        }

        while(true) {
            String s = input("? ");
            if(s == null || s.length() != 1) {
                continue;
            }
            char c = Character.toLowerCase(s.charAt(0));
            if(cancel && c == '0') {
                return -1;
            }
            if(c >= 'a' && c <= 'z' && c - 'a' < len) {
                return c - 'a';
            }
        }
    }

    /**
     * A bare argument names the adventure file. A second bare argument or a rejected option calls
     * usage(), which exits.
     */
    public void parseArgs(String[] args) {
        for(int i = 0; i < args.length; i++) {
            String a = args[i];
            if(a.startsWith("-")) {
                i = parseOption(args, i, a);
                if(i < 0) {
                    usage();
                }
            } else if(filename_ == null) {
                filename_ = a;
            } else {
                usage();
            }
        }
    }

    /**
     * Returns the index of the last argument it consumed, so options that take a value move i past
     * that value; it returns -1 to signal an error. An option that needs a value but comes last
     * falls through to the final else.
     */
    public int parseOption(String[] args, int i, String a) {
        // "-text" is accepted only as the first argument and does nothing here; anywhere else it
        // is rejected.
        if((i == 0) && (a.equals("-text"))) {
        } else if(a.equals("-dump")) {
            dump_ = true;
        } else if(a.equals("-debug")) {
            debug_ = true;
        } else if(a.equals("-log") && i < args.length - 1) {
            loggerStart(args[++i]);
        } else if(a.equals("-cols") && i < args.length - 1) {
            try {
                setColumns(Integer.parseInt(args[++i]));
            } catch(NumberFormatException e) {
                System.err.println("Columns must be a number, not '" +
                        args[i] + "'");
                return -1;
            }
        } else if(a.equals("-rows") && i < args.length - 1) {
            try {
                setRows(Integer.parseInt(args[++i]));
            } catch(NumberFormatException e) {
                System.err.println("Screen rows must be a number, not '" +
                        args[i] + "'");
                return -1;
            }
        } else {
            return -1;
        }
        return i;
    }

    private boolean dump_;
    /**
     * Word-wraps s to the column count and passes it to print one line at a time, each line ending
     * in a newline, then logs s unwrapped.
     */
    public final void println(String s) {
        int columns = getColumns();
        if(s.length() == 0) {
            // An empty string still prints one blank line, without calling scrollDown.
            print("\n");
        } else {
            // Delimiters come back as tokens, so spaces, tabs and newlines can each be handled one
            // by one.
            StringTokenizer st = new StringTokenizer(s, " \t\n", true);
            int line = 0;
            StringBuffer sb = new StringBuffer(columns);
            while(st.hasMoreTokens()) {
                String tok = st.nextToken();
                char c = tok.charAt(0);
                switch(c) {
                    case ' ':
                        // A space that reaches the edge breaks the line instead of being appended,
                        // so a wrapped line doesn't end in that space.
                        if(sb.length() >= columns - 1) {
                            sb.append('\n');
                            print(sb.substring(0));
                            sb.setLength(0);
                        } else {
                            sb.append(c);
                        }
                        break;
                    case '\t':
                        // Tabs pad to the next multiple of 8: at length 13, 3 spaces bring it to
                        // 16, while at length 16 a full 8 are added.
                        int sp = 8 - sb.length() % 8;
                        for(; sp > 0; sp--) {
                            sb.append(' ');
                        }
                        break;
                    case '\n':
                        sb.append('\n');
                        print(sb.substring(0));
                        sb.setLength(0);
                        break;
                    default:
                        // With 80 columns, 75 buffered characters and a 5-letter word sum to 80,
                        // so the buffer is printed first and the word starts the next line. A word
                        // wider than the screen still ends up on a line of its own.
                        if(sb.length() + tok.length() >= columns) {
                            sb.append('\n');
                            print(sb.substring(0));
                            sb.setLength(0);
                        }
                        sb.append(tok);
                }
            }
            // Prints the last partial line.
            if(sb.length() > 0) {
                sb.append('\n');
                print(sb.substring(0));
            }
            scrollDown();
        }

        if(logger_ != null) {
            logger_.println(s);
        }
    }

    /**
     * Reads back what save wrote, in the same order: the adventure file name, then the Adventure
     * object. That object replaces the current one and is rebound to this environment before the
     * room is shown again. If reading fails, a message is printed and the current Adventure stays
     * in place.
     */
    public void restore(String filename) {
        try(ObjectInputStream in = new ObjectInputStream(new
                    GZIPInputStream(new FileInputStream(filename)))) {
            filename_ = in.readUTF();
            Adventure adv = (Adventure) in.readObject();
            adv.setEnvironment(this);
            Adventure.setAdv(adv);
            in.close();
            println(Global.join("Restored from ", filename, "."));
            adv.doLook("", "");
        } catch(IOException e) {
            println("Restore from " + filename + " failed: " + e);
            if(getDebug()) {
                e.printStackTrace();
            }
        } catch(ClassNotFoundException e) {
            println("Restore from " + filename + " failed: " + e);
            if(getDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loops until quit clears playing or input returns null. An exception from one command is
     * printed and the loop goes on.
     */
    public void run() {
        String line = "";
        while(isPlaying() && line != null) {
            line = input("> ");
            if(line != null && line.length() > 0) {
                try {
                    Adventure.getAdv().doCommand(line);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes gzip-compressed Java serialization, so the Adventure and everything it refers to must
     * be serializable or an IOException is reported.
     */
    public void save(String filename) {
        try(ObjectOutputStream out = new ObjectOutputStream(new
                    GZIPOutputStream(new FileOutputStream(filename)))) {
            out.writeUTF(filename_);
            out.writeObject(Adventure.getAdv());
            out.close();
            println(Global.join("Saved to ", filename, "."));
        } catch(IOException e) {
            println("Save to " + filename + " failed: " + e);
            if(getDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hook for subclasses; it does nothing for front ends that don't override it.
     */
    public void scrollDown() {
    }

    public void setColumns(int columns) {
        columns_ = columns;
    }

    public void setRows(int rows) {
        rows_ = rows;
    }

    public void setDebug(boolean d) {
        debug_ = d;
    }

    public void setPlaying(boolean p) {
        playing_ = p;
    }

    /**
     * Runs the loop on the calling thread; AieeSwing overrides this to drop any queued input
     * first.
     */
    public void start() {
        run();
    }

    public abstract void print(String s);

    public abstract void quit();

    public abstract void showImage(String src);

    public abstract void playSound(String src, int control);

    /**
     * Exits with status 1 after printing, so code after a usage() call never runs.
     */
    public void usage() {
        System.err.println("Usage: Aiee [-text] [OPTION]... ADVENTUREFILE");
        System.err.println("OPTION:");
        usageOptions();
        System.exit(1);
    }

    public void usageOptions() {
        System.err.println("  -text         Run in text-only console mode");
        System.err.println("  -dump         Dump database to stderr");
        System.err.println("  -debug        Display a bunch of debugging info");
        System.err.println("  -log LOGFILE  Log to a given filename");
        System.err.println("  -cols N       Display with N columns");
        System.err.println("  -rows N       Display with N rows");
    }

    /**
     * Only the first letter counts, so "yes" or "Nope" work. Empty replies ask again and null
     * counts as no.
     */
    public boolean yesno(String prompt) {
        while(true) {
            String s = input(Global.join(prompt, " (y/n) "));
            if(s == null) {
                return false;
            }
            if(s.length() == 0) {
                continue;
            }
            char c = Character.toLowerCase(s.charAt(0));
            if(c == 'y') {
                return true;
            }
            if(c == 'n') {
                return false;
            }
        }
    }

    public abstract void title(String s);
}
