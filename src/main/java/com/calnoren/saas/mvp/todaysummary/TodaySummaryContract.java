/*
 * Declares the view and presenter contract for a summary screen that is filtered by date and
 * printed. The view reports network, user-info and data failures, formats strings from resource
 * ids, supplies a start and end date, and starts printing. The presenter collects TodaySummary
 * entries, holds a Salesman, builds the text lines for each printed section, and reacts to the
 * date-type choices and the print button.
 */
package com.calnoren.saas.mvp.todaysummary;

import com.calnoren.saas.mvp.IMVPBaseView;
import com.calnoren.saas.mvp.IMvpBaseContract;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.TodaySummary;

import java.util.List;

/**
 * MVP Contract Of Today summary
 */
public class TodaySummaryContract implements IMvpBaseContract {

    public interface View extends IMVPBaseView {

        void onNetWorkError();

        void onUserInfoError();

        void onGetDataFail();

        /**
         * Takes a resource id plus format arguments, so the presenter can build localized text
         * without holding a context.
         */
        String getStringbyId(int resId, Object... formatArgs);

        /**
         * Called by the presenter once the print data is ready; the flag is passed through to the
         * view as is.
         */
        void startPrintAllData(boolean noDirect);

        String getDateStart();

        String getDateEnd();

    }

    public interface PresenterInterface {

        void addTodaySummary(TodaySummary todaySummary);

        void clearTodaySummary();

        Salesman getSalesman();

        void setSalesman(Salesman salesman);

        /**
         * Each print-data method returns the section as a list of text lines, with lengthType
         * passed through to the line layout; the goods variants below also take QueryType.
         */
        List<String> getTodaySummaryPrintData(int lengthType);

        List<String> getSaleGoodsDetailPrintData(int QueryType, int lengthType,
                                                 int dateSave, int sort);

        List<String> getReturnGoodsDetailPrintData(int QueryType, int lengthType,
                                                          int dateSave, int sort);

        List<String> getGivenGoodsDetailPrintData(int QueryType, int lengthType,int dateSave,
                                                  int sort);

        List<String> getCostPayDetailPrintData(int lengthType, int dateSave, int sort);

        List<String> getPreorderDetailPrintData(int lengthType, int dateSave, int sort);

        List<String> getRtnGoodsAmountDetailPrintData(int lengthType, int dateSave, int sort);

        List<String> getConsumerPrepayDetailPrintData(int lengthType, int dateSave, int sort);

        List<String> getLeftAmountDetailPrintData(int lengthType, int dateSave, int sort);

        List<String> getSaleCollectDetailPrintData(int lengthType, int dateSave, int sort);

        String getWorkOperName();

        String getWorkOperPhone();

        String getWorkID();

        String getQueryDate();

        String getDateType();

        /**
         * Four setters, one per date choice, called by the view when the user picks a date type.
         */
        void onTodayTypeSet();

        void onYesterdayTypeSet();

        void onUnDriverTypeSet();

        void onTherTypeSet();

        void onPrintClick();

        /**
         * Interface fields are implicitly public static final, so these single-letter codes are
         * shared by every implementation and caller.
         */
        String TODAY = "t";
        String YESTERDAY = "y";
        String UN_DRIVER = "w";
        String OTHER_TYPE = "o";
    }

}
