/*
 * Reads a level response whose first resultSet element carries a member flag and a gubun role;
 * both checks return false when that element is missing or cannot be read.
 */
package kr.calbeza.aiplayer.movie.api;

public class Level {

    private Internal[] resultSet;

    public boolean isSuccess() {
        try {
            return Boolean.parseBoolean(resultSet[0].member);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isAdmin() {
        try {
            return "admin".equalsIgnoreCase(resultSet[0].gubun);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    private static class Internal {
        private String member;
        private String gubun;
    }
}
