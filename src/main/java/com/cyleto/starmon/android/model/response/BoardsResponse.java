/*
 * Wrapper for one page of posts read from JSON; the list is whatever the mapper builds, and it is
 * null, not empty, when the field is absent.
 */
package com.cyleto.starmon.android.model.response;

import com.cyleto.starmon.android.model.Board;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of board posts; an empty list ends the paging. Unknown JSON properties are ignored when
 * it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BoardsResponse {
    private List<Board> boards;

    public BoardsResponse() {
    }

    public BoardsResponse(List<Board> boards) {
        // The given list is stored as it is, so later changes to it show here.
        this.boards = boards;
    }

    public List<Board> getBoards() {
        return boards;
    }

    public void setBoards(List<Board> boards) {
        this.boards = boards;
    }

    @Override
    public String toString() {
        return "BoardsResponse{" +
                "boards=" + boards +
                '}';
    }
}
