// Stand-in for the PersianDate library (saman.zamani.persiandate), which no registry serves: a
// date in the Persian (solar Hijri) calendar with the members the app calls. Conversion uses the
// Borkowski break-year arithmetic (as in the public jalaali algorithms) on days since 1970-01-01.
package saman.zamani.persiandate

import java.util.Calendar
import java.util.Date

class PersianDate(date: Date) {
    var shYear = 0
    var shMonth = 0
    var shDay = 0
    var hour = 0
        private set
    var minute = 0
        private set

    constructor() : this(Date())

    init {
        val c = Calendar.getInstance()
        c.time = date
        hour = c.get(Calendar.HOUR_OF_DAY)
        minute = c.get(Calendar.MINUTE)
        setDays(gregorianDays(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)))
    }

    /** Sets the date from a Gregorian year, month (1-12) and day. */
    fun initGrgDate(year: Int, month: Int, day: Int): PersianDate {
        setDays(gregorianDays(year, month, day))
        return this
    }

    fun addDay(n: Int) = setDays(days() + n)

    /** Saturday = 0 ... Friday = 6 (1970-01-01 was a Thursday). */
    fun dayOfWeek() = (days() + 5).mod(7)

    fun monthName() = MONTHS[shMonth - 1]

    fun dayName() = DAYS[dayOfWeek()]

    private fun days(): Int {
        val march = jalCal(shYear).march
        return gregorianDays(shYear + 621, 3, march) + (shMonth - 1) * 31 - shMonth / 7 * (shMonth - 7) + shDay - 1
    }

    private fun setDays(days: Int) {
        var jy = gregorianYear(days) - 621
        val cal = jalCal(jy)
        var k = days - gregorianDays(jy + 621, 3, cal.march)
        if (k in 0..185) {
            shYear = jy; shMonth = 1 + k / 31; shDay = k % 31 + 1
            return
        }
        if (k > 185) k -= 186
        else {
            jy -= 1
            k += 179
            if (cal.leap == 1) k += 1
        }
        shYear = jy; shMonth = 7 + k / 30; shDay = k % 30 + 1
    }

    private class JalCal(val leap: Int, val march: Int)

    private companion object {
        val MONTHS = arrayOf("فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند")
        val DAYS = arrayOf("شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنج‌شنبه", "جمعه")
        val BREAKS = intArrayOf(-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178)

        /** Where Persian year [jy] stands in its leap cycle (0 = leap year) and the March day of its 1 Farvardin. */
        fun jalCal(jy: Int): JalCal {
            val gy = jy + 621
            var leapJ = -14
            var jp = BREAKS[0]
            var jump = 0
            for (i in 1 until BREAKS.size) {
                jump = BREAKS[i] - jp
                if (jy < BREAKS[i]) break
                leapJ += jump / 33 * 8 + jump % 33 / 4
                jp = BREAKS[i]
            }
            var n = jy - jp
            leapJ += n / 33 * 8 + (n % 33 + 3) / 4
            if (jump % 33 == 4 && jump - n == 4) leapJ += 1
            val leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150
            if (jump - n < 6) n = n - jump + (jump + 4) / 33 * 33
            var leap = ((n + 1) % 33 - 1) % 4
            if (leap == -1) leap = 4
            return JalCal(leap, 20 + leapJ - leapG)
        }

        /** Days since 1970-01-01 of a proleptic Gregorian date. */
        fun gregorianDays(y0: Int, m: Int, d: Int): Int {
            val y = if (m <= 2) y0 - 1 else y0
            val era = y.floorDiv(400)
            val yoe = y - era * 400
            val doy = (153 * (if (m > 2) m - 3 else m + 9) + 2) / 5 + d - 1
            return era * 146097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719468
        }

        fun gregorianYear(days: Int): Int {
            val z = days + 719468
            val era = z.floorDiv(146097)
            val doe = z - era * 146097
            val yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365
            val doy = doe - (365 * yoe + yoe / 4 - yoe / 100)
            return yoe + era * 400 + if ((5 * doy + 2) / 153 >= 10) 1 else 0
        }
    }
}
