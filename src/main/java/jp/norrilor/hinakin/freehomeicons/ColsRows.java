/*
 * Holds a column count and a row count, set at construction.
 */
package jp.norrilor.hinakin.freehomeicons;

public class ColsRows {
    int column, row;

    ColsRows(int col, int rows) {
        column = col;
        row = rows;
    }
}
