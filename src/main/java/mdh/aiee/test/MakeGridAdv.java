/*
 * Writes to standard output an XML adventure whose rooms form a SIZE by SIZE grid, each linked to
 * its neighbours, with play starting in room50,50.
 */
package mdh.aiee.test;

import java.io.PrintStream;

/**
 * Tool to print a large connected grid of empty rooms, for debugging code
 * that works with many rooms.
 */
public class MakeGridAdv {
    public static void main(String[] args) {
        // Sets both the width and the height, so 100 yields 10,000 rooms.
        int SIZE = 100;

        PrintStream out = System.out;
        out.println("<adventure start='room50,50'>");

        for (int y = 1; y <= SIZE; ++y) {
            for (int x = 1; x <= SIZE; ++x) {
                out.println("<room id='room" + x + "," + y + "' name='Room " + x + "," + y + "'>");
                // Row y grows southward: north leads to y-1 and south to y+1, and each edge test
                // keeps grid-border rooms from getting exits that lead off the grid.
                if (y > 1) {
                    out.println("  <exit dir='n' room='room" + x + "," + (y-1) + "'/>");
                }
                if (x < SIZE) {
                    out.println("  <exit dir='e' room='room" + (x+1) + "," + y + "'/>");
                }
                if (y < SIZE) {
                    out.println("  <exit dir='s' room='room" + x + "," + (y+1) + "'/>");
                }
                if (x > 1) {
                    out.println("  <exit dir='w' room='room" + (x-1) + "," + y + "'/>");
                }
                out.println("</room>");
            }
        }

        out.println("</adventure>");
    }
}
