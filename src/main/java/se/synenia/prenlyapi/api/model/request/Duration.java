package se.synenia.prenlyapi.api.model.request;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;


/**
 * An implementation of a duration type that is written in the ISO 8601 duration form, counted in years.
 */
public class Duration {

    private final static String UNIT_YEAR = "Y";

    public final Period offset;

    private Duration(final Period offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        // Only the years field is printed, so months, days or smaller fields in the offset are
        // dropped from the text. Period.years(3) gives "P3Y".
        final PeriodFormatter isoUnitFormatter = new PeriodFormatterBuilder().appendYears().appendSuffix(UNIT_YEAR).toFormatter();
        return new StringBuilder("P").append(isoUnitFormatter.print(this.offset)).toString();
    }

    public static Duration offset(Period offset) {
        return new Duration(offset);
    }


    /**
     * Quick creation of duration of n year(s),
     * if number of years are less than or eq to zero it creates a duration of one year
     * @param noOfYr
     * @return Duration obj.
     */
    public static Duration year(int noOfYr) {
        // Zero and negative counts both become one, so year(0) and year(-2) give "P1Y".
        int noOfYrStandardize = noOfYr <= 0 ? 1 : noOfYr;
        return new Duration(Period.years(noOfYrStandardize));
    }
}
