/*
 * Checks under Robolectric that the model constructors turn server JSON into app values. Gregorian
 * date strings become PersianDate fields, and a lesson's average and rank are read from its JSON.
 * scoreToDescriptive is checked to map Int and Double scores to the same words at the same band
 * edges.
 */
package ir.cyleto.samstudent

import ir.cyleto.samstudent.models.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import saman.zamani.persiandate.PersianDate

@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    /**
     * Formats a PersianDate as year/month/day without zero padding, e.g. 1399/1/1, so dates
     * compare as plain strings.
     */
    private fun ymd(d: PersianDate) = "${d.shYear}/${d.shMonth}/${d.shDay}"

    @Test
    fun jsonParsingConvertsDatesRanksAndTimes() {
        val today = ymd(PersianDate())
        val exam = Exam(JSONObject("""{"id":1,"lessonID":101,"examName":"a","descripte":"b","regDate":"2020-03-20",
            "examDate":"","isexamed":1,"scores":20}"""))
        // 2020-03-20 is the first day of 1399; the empty examDate comes out as today's date.
        assertEquals(listOf("1399/1/1", today), listOf(ymd(exam.exm_RegisterDate), ymd(exam.exm_Date)))
        val hw = HomeWorks(JSONObject("""{"id":1,"lessonID":101,"descripte":"a","regDate":"2021-03-20","isVisited":1}"""))
        // This is the day before the Persian new year: 2021-03-20 is 1399/12/30, while 2021-03-21
        // further down is 1400/1/1.
        assertEquals("1399/12/30", ymd(hw.regDate))
        val dp = Discipline(JSONObject("""{"id":1,"lessonID":101,"teacherID":"2001","ddate":"2020-09-22","point":-3,
            "descripte":"a","subject":"b","isdiscipline":1}"""))
        // The point -3 is kept as 3 in dp_Points.
        assertEquals(listOf("1399/7/1", "3"), listOf(ymd(dp.dp_Date), dp.dp_Points.toString()))
        // A date without dashes, 20200320, is not read as 2020-03-20: the news date comes out as
        // today.
        assertEquals(today, ymd(News(JSONObject("""{"id":"1","newsDate":"20200320","title":"a","sumery":"b"}""")).date))
        val fin = FinalExam(JSONObject("""{"name":"a","lessonName":"b","exDate":"2020-03-21","exTime":"10:45:00"}"""))
        assertEquals(listOf("1399/1/2", "10:45"), listOf(ymd(fin.ex_Date), fin.ex_Time))

        val lesson = """{"lessonID":101,"lessonName":"a","teacherID":"2001","tlName":"b","tfName":"c","device":"d""""
        // avg 16 with key "0" set to 1 gives average 16 and rank 2; with neither key the lesson
        // gets -1 and 0.
        val ranked = Lesson(JSONObject("$lesson,\"avg\":16,\"0\":1}"))
        assertEquals(listOf(16, 2), listOf(ranked.le_Ave, ranked.le_Rate))
        val blank = Lesson(JSONObject("$lesson}"))
        assertEquals(listOf(-1, 0), listOf(blank.le_Ave, blank.le_Rate))

        val inv = Invoice(JSONObject("""{"id":1,"code":"a","price":5,"descripte":"b","statuse":0,"date":"2020-03-20 14:05:00"}"""))
        // Hour and minute are Ints, so 14:05:00 reads 14:5.
        assertEquals("1399/1/1 14:5", ymd(inv.invoiceDate) + " ${inv.invoiceDate.hour}:${inv.invoiceDate.minute}")
        selectedChat = Chat()
        val msg = Message(JSONObject("""{"id":1,"sendDate":"2021-03-21 07:45:30","message":"a","statuse":1}"""))
        assertEquals("1400/1/1 7:45", ymd(msg.sendDate) + " ${msg.sendDate.hour}:${msg.sendDate.minute}")
    }

    @Test
    fun scoreToDescriptiveBoundaries() {
        val words = listOf("نیاز به تلاش بیشتر", "قابل قبول", "قابل قبول", "خوب", "خوب", "خیلی خوب")
        // Band edges fall at 11, 14 and 17. 10 and 10.9 stay in the lowest band, 11 to 13.5 in the
        // second, 14 to 16.9 in the third, and 17 is the top.
        assertEquals(words, listOf(10, 11, 13, 14, 16, 17).map { scoreToDescriptive(it) })
        assertEquals(words, listOf(10.9, 11.0, 13.5, 14.0, 16.9, 17.0).map { scoreToDescriptive(it) })
    }
}
