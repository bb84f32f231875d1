/*
 * Wrapper read from a server response whose board field holds one post; board stays null when the
 * JSON leaves it out.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.Board;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One board post, e.g. a new post or a post with a new comment. Unknown JSON properties are
 * ignored when it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BoardResponse {
    private Board board;

    public BoardResponse() {
    }

    public BoardResponse(Board board) {
        this.board = board;
    }

    public Board getBoard() {
        return board;
    }

    public void setBoard(Board board) {
        this.board = board;
    }

    @Override
    public String toString() {
        // Prints the board through its own toString, for logs.
        return "BoardResponse{" +
                "board=" + board +
                '}';
    }
}
