/*
 * A plain mutable record of one location fix. Every text field defaults to "", and coordinates are
 * kept as strings. Latitude and longitude both start at "200", so LocationValidator.isValid
 * rejects an instance that was never filled in.
 */
package app.location.model;

public class LocationInfo {

    public String locationSource = "";  //定位来源
    public String city = "";            // 定位城市
    public String province = "";        //省，直辖市
    public String latitude = "200";      //纬度(超出-90到90范围的不合法值，可以用来标记无效定位)
    public String longitude = "200";     //经度 (超出-180到180范围的不合法值)
    public String cityCode = "";          //城市代码
    public String adCode = "";              //区域代码
    public String country = "";             //国家信息
    public String originCountry = "";
    public String district = "";            //地区信息
    public String street = "";              //街道信息
    /**
     * LocationValidator.isFresh subtracts this from System.currentTimeMillis, so the value is
     * compared as epoch milliseconds.
     */
    public long locationTime = 30000;  //定位时间

    @Override
    public String toString() {
        // The output is labelled "IKLocation" and lists every field in declaration order.
        return "IKLocation{" +
                "locationSource='" + locationSource + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", adCode='" + adCode + '\'' +
                ", country='" + country + '\'' +
                ", originCountry='" + originCountry + '\'' +
                ", district='" + district + '\'' +
                ", street='" + street + '\'' +
                ", locationTime=" + locationTime +
                '}';
    }
}
