package com.meituan.crashreporter;

/**
 * App资源
 */
public final class R {


    public static final class style {
        public static final int commonutil_giftcardDialog = 2131427863;
        public static final int commonutil_progress_bar_style_small = 2131427864;
        public static final int commonutil_text_black = 2131427865;
        public static final int commonutil_text_black_large = 2131427866;
    }
    public static final class string {
        public static final int commonutil_noupdatelasttime=2131296427;
        /**
         * 应用名称
         */
        public static final int app_name = 2131296343 ;
        public static final int commonutil_today=2131296432;
        /**明天
         */
        public static final int commonutil_tomorrow=2131296433;
        /**
         * 后天
         */
        public static final int commonutil_aftertomorrow=2131296372;
        /**
         * 星期
         */
        public static final int commonutil_week=2131296436;
        /**
         * 星期天
         */
        public static final int commonutil_sunday=2131296430;
        /**
         * 星期一
         */
        public static final int commonutil_monday=2131296425;
        /**
         * 星期二
         */
        public static final int commonutil_tuesday=2131296434;
        /**
         * 星期三
         */
        public static final int commonutil_wednesday= 2131296435;
        /**
         * 星期四
         */
        public static final int commonutil_thursday=2131296431;
        /**
         * 星期五
         */
        public static final int commonutil_friday=2131296377;
        /**
         * 星期六
         */
        public static final int commonutil_saturday=2131296428;
        public static final int commonutil_hr=2131296379;
        public static final int commonutil_min=2131296423;
        public static final int commonutil_hour=2131296378;
        public static final int commonutil_second=2131296429;
        public static final int commonutil_year=2131296437;
        public static final int commonutil_month=2131296426;
        public static final int commonutil_day=2131296376;
        public static final int commonutil_yesterday=2131296438;
        public static final int commonutil_minute=2131296424;
        public static final int commonutil_complete=2131296373;
        public static final int commonutil_data_loading=2131296375;
        public static final int commonutil_confirm=2131296374;
        /**
         * 周
         */
        public static final int commonutil_zhou=2131296439;
        //身份证校验提示
        /**
         * 海外
         */
        public static final int commonutil_idutils_areacode_abroad=2131296380;
        /**
         * 安徽
         */
        public static final int commonutil_idutils_areacode_anhui=2131296381;
        /**
         * 北京
         */
        public static final int commonutil_idutils_areacode_beijing=2131296382;
        /**
         * 重庆
         */
        public static final int commonutil_idutils_areacode_chongqing=2131296383;
        /**
         * 福建
         */
        public static final int commonutil_idutils_areacode_fujian=2131296384;
        /**
         * 甘肃
         */
        public static final int commonutil_idutils_areacode_gansu=2131296385;
        /**
         * 广东
         */
        public static final int commonutil_idutils_areacode_guangdong=2131296386;
        /**
         * 广西
         */
        public static final int commonutil_idutils_areacode_guangxi=2131296387;
        /**
         * 贵州
         */
        public static final int commonutil_idutils_areacode_guizhou=2131296388;
        /**
         * 海南
         */
        public static final int commonutil_idutils_areacode_hainan=2131296389;
        /**
         * 河北
         */
        public static final int commonutil_idutils_areacode_heibei=2131296390;
        /**
         * 黑龙江
         */
        public static final int commonutil_idutils_areacode_heilongjiang=2131296391;
        /**
         * 河南
         */
        public static final int commonutil_idutils_areacode_henan=2131296392;
        /**
         * 香港
         */
        public static final int commonutil_idutils_areacode_hongkong=2131296393;
        /**
         * 湖北
         */
        public static final int commonutil_idutils_areacode_hubei=2131296394;
        /**
         * 湖南
         */
        public static final int commonutil_idutils_areacode_hunan=2131296395;
        /**
         * 江苏
         */
        public static final int commonutil_idutils_areacode_jiangsu=2131296396;
        /**
         * 江西
         */
        public static final int commonutil_idutils_areacode_jiangxi=2131296397;
        /**
         * 吉林
         */
        public static final int commonutil_idutils_areacode_jilin=2131296398;
        /**
         * 辽宁
         */
        public static final int commonutil_idutils_areacode_liaoning=2131296399;
        /**
         * 澳门
         */
        public static final int commonutil_idutils_areacode_macau=2131296400;
        /**
         * 内蒙古
         */
        public static final int commonutil_idutils_areacode_neimenggu=2131296401;
        /**
         * 宁夏
         */
        public static final int commonutil_idutils_areacode_ningxia=2131296402;
        /**
         * 青海
         */
        public static final int commonutil_idutils_areacode_qinghai=2131296403;
        /**
         * 山东
         */
        public static final int commonutil_idutils_areacode_shandong=2131296404;
        /**
         * 上海
         */
        public static final int commonutil_idutils_areacode_shanghai=2131296405;
        /**
         * 陕西
         */
        public static final int commonutil_idutils_areacode_shanxi_shan=2131296407;
        /**
         * 山西
         */
        public static final int commonutil_idutils_areacode_shanxi_jin=2131296406;
        /**
         * 四川
         */
        public static final int commonutil_idutils_areacode_sichuan=2131296408;
        /**
         * 台湾
         */
        public static final int commonutil_idutils_areacode_taiwan=2131296409;
        /**
         * 天津
         */
        public static final int commonutil_idutils_areacode_tianjin=2131296410;
        /**
         * 新疆
         */
        public static final int commonutil_idutils_areacode_xinjiang=2131296411;
        /**
         * 西藏
         */
        public static final int commonutil_idutils_areacode_xizang=2131296412;
        /**
         * 云南
         */
        public static final int commonutil_idutils_areacode_yunnan=2131296413;
        /**
         * 浙江
         */
        public static final int commonutil_idutils_areacode_zhejiang=2131296414;
        /**
         * 位置代码
         */
        public static final int commonutil_idutils_errorInfo_areacode=2131296415;
        /**
         * 生日无效
         */
        public static final int commonutil_idutils_errorInfo_birthday_invalid=2131296416;
        /**
         * 出生日期范围
         */
        public static final int commonutil_idutils_errorInfo_birthday_range= 2131296417;
        /**
         * 年月日无效
         */
        public static final int commonutil_idutils_errorInfo_date_invalid=2131296418;
        /**
         * 格式错误
         */
        public static final int commonutil_idutils_errorInfo_format=2131296419;
        /**
         * 身份证无效
         */
        public static final int commonutil_idutils_errorInfo_invalid =2131296420;
        /**
         * 月份无效
         */
        public static final int commonutil_idutils_errorInfo_month_invalid=2131296421;
        /**
         * 长度错误
         */
        public static final int commonutil_idutils_errorInfo_size=2131296422;
    }
    public static final class layout {
        public static final int commonutil_progress_custome=2130968641;//进度条
    }
    public static final class id {
        public static final int bar = 2131689934;
        public static final int content = 2131689872;
    }
    public static final class drawable{
        public static final int commonutil_default_text_color=2130837702;//默认文本
        public static final int commonutil_dialog_body=2130837703;//提示对话框
        public static final int commonutil_ic_progress=2130837704;//进度
        public static final int commonutil_ic_unknown_image=2130837705;//未知图像
        public static final int commonutil_progress_bar=2130837706;//条

    }
}
