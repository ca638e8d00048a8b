package it.belrolio.simulator.util;

/**
 * Un intervallo di testo: una parola che comincia con '#' o '@'.
 */
public class Intervallo {

    private int inizio;
    private int fine;

    private Intervallo(int inizio, int fine) {
        this.inizio = inizio;
        this.fine = fine;
    }

    /**
     * Returns the next word at or after <code>da</code> that starts with '#' or '@', from the sign
     * to the next whitespace or the end of the text (end exclusive), or null when there is none.
     */
    public static Intervallo prossimoIntervallo(int da, String testo) {
        for (int i = da; i < testo.length(); i++) {
            char c = testo.charAt(i);
            if ((c == '#' || c == '@') && (i == 0 || Character.isWhitespace(testo.charAt(i - 1)))) {
                int fine = i + 1;
                while (fine < testo.length() && !Character.isWhitespace(testo.charAt(fine))) fine++;
                return new Intervallo(i, fine);
            }
        }
        return null;
    }

    public int getInizio() {
        return inizio;
    }

    public int getFine() {
        return fine;
    }
}
