/*
 * Fetches the seat map of one show on one date by POSTing showId, dt and the fixed channel
 * parameters, then reshapes the decoded SeatInfo before returning it. For each section,
 * handleSeats drops the empty rows that come before the first row with seats. It then strips the
 * leading columns that are empty or of type "E" in every non-empty row and lowers the section's
 * column count by the same amount. If any non-empty row starts with some other seat type, that
 * section keeps all its columns.
 */
package com.sankuai.pay.seating;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.sankuai.model.RequestUtils;
import com.sankuai.pay.seating.bean.Row;
import com.sankuai.pay.seating.bean.Seat;
import com.sankuai.pay.seating.bean.SeatInfo;
import com.sankuai.pay.seating.bean.Section;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class SeatInfoRequest extends SeatBaseRequest<SeatInfo> {

    private long showId;
    private String date;

    public SeatInfoRequest(long showId, String date) {
        this.showId = showId;
        this.date = date;
    }

    @Override
    protected HttpUriRequest genHttpRequest() {
        // The body comes from generateRequestParams, the same method getKeyValues uses, so both
        // carry the same values for this show and date.
        return RequestUtils.buildPostRequest(formatUrl("/v5/show/seats.json"), generateRequestParams());
    }

    @Override
    protected SeatInfo convertDataElement(JsonElement decodedData) {
        // Trimming runs on the converted result; a section list that is null is left as it is by
        // handleSeats.
        SeatInfo seatInfo = super.convertDataElement(decodedData);
        handleSeats(seatInfo);
        return seatInfo;
    }

    @Override
    protected List<BasicNameValuePair> generateRequestParams() {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("showId", String.valueOf(showId)));
        params.add(new BasicNameValuePair("dt", date));
        addMaoyanParams(params);
        return params;
    }

    /**
     * 去掉开头的空行，并去掉所有行左侧共同的空列
     */
    private void handleSeats(SeatInfo seatInfo) {
        List<Section> sections = seatInfo.getSection();
        if (sections != null) {
            for (Section section : sections) {
                // 检查第几列是标准的起始列
                boolean firstRow = true;
                // Holds the smallest index, over the non-empty rows, of each row's last leading
                // blank seat. MAX_VALUE means no non-empty row was seen, and -1 means some row has
                // no leading blank.
                int firstValidCol = Integer.MAX_VALUE;
                Iterator<Row> iterator = section.getSeats().iterator();
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    List<Seat> seats = row.getColumns();
                    if (seats == null || seats.isEmpty()) {
                        // Only rows before the first non-empty row are removed; empty rows further
                        // down stay in the list.
                        if (firstRow) {
                            // 开头的空行直接去掉
                            iterator.remove();
                        }
                    } else {
                        int size = seats.size();
                        int lastValidCol = -1;
                        // Walks from column 0 while the seat type is empty or "E". For the types
                        // E, E, N, lastValidCol ends at 1, and a row made only of such seats ends
                        // at its last index.
                        for (int i = 0; i < size; i++) {
                            String type = seats.get(i).getSt();
                            if (TextUtils.isEmpty(type) || type.equals("E")) {
                                lastValidCol = i;
                            } else {
                                break;
                            }
                        }
                        // A single row with no leading blank means no column is blank in every
                        // row, so the scan of this section stops and nothing is trimmed.
                        if (lastValidCol == -1) {
                            firstValidCol = -1;
                            break;
                        }
                        if (lastValidCol >= 0 && lastValidCol < firstValidCol) {
                            firstValidCol = lastValidCol;
                        }
                        firstRow = false;
                    }
                }
                if (firstValidCol >= 0 && firstValidCol != Integer.MAX_VALUE) {
                    // Example: rows with 3 and 2 leading blanks give lastValidCol 2 and 1, so
                    // firstValidCol is 1 and two columns are cut, both from cols and from each
                    // row.
                    int cols = section.getCols() - (firstValidCol + 1);
                    section.setCols(cols);
                    int row = section.getSeats().size();
                    for (int i = 0; i < row; i++) {
                        List<Seat> seats = section.getSeats().get(i).getColumns();
                        // Empty rows kept after the first non-empty row have nothing to trim and
                        // are skipped.
                        if (seats != null && !seats.isEmpty()) {
                            Iterator<Seat> iterator1 = seats.iterator();
                            int index = 0;
                            while (iterator1.hasNext()) {
                                iterator1.next();
                                // Removes indexes 0 through firstValidCol. Each non-empty row had
                                // at least that many leading blanks, so only blank seats are
                                // removed.
                                if (index > firstValidCol) {
                                    break;
                                }
                                iterator1.remove();
                                index++;
                            }
                        }
                    }
                }
            }
        }
    }
}
