package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

/**
 *
 "schedule_id": "1",
 "name": "校園行事09月",
 "period": "107學年  / 2",
 "memo": "這是備註",
 "itemList": [{
 "name": "開學日",
 "startDate": "",
 "endDate": "",
 "content": "109-02-11",
 "filePath": "..."
 }]

 */
public class SchoolCalendar extends SchoolSchedule {
    /**
     * Item dates are strings and may be empty, as in the sample above.
     */
    public List<SchoolCalendarItem> itemList;
}
