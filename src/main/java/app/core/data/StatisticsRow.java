package app.core.data;

/**
 * One line of the statistics card.
 */
public class StatisticsRow {
    public String label;
    public String value;
}
