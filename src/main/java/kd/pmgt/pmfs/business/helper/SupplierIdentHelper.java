/*
 * Converts bid-information rows between the form's "entryentity" collection and spreadsheet-shaped
 * JSON, in both directions. On import, importTask2ModelEntry replaces every row, gives each new
 * row a generated id and sends each cell through handleCellValue, which turns localized labels
 * back into stored codes, parses dates, looks suppliers up by name and converts amounts. On
 * export, exportModelEntry2Task has handleJsonData turn each row into a JSON object with the same
 * labels, then passes the rows to a PmfsExcelUtil that is built lazily and kept in a static field.
 * Both directions share the label fields, so import only recognises text that exactly equals what
 * export writes.
 */
package kd.pmgt.pmfs.business.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmfs.common.utils.PmfsExcelUtil;
import kd.pmgt.pmfs.common.utils.vo.ExcelPropertiesVO;

/**
 * 招标信息的导入与导出
 */
public class SupplierIdentHelper {

    /**
     * Used only to record date parse failures in handleCellValue; such a failure is logged and the
     * field is left empty.
     */
    private static final Log LOG=LogFactory.getLog(SupplierIdentHelper.class);

    /**
     * 项目分类
     */
    protected String ProjectKind_Installtype = ResManager.loadKDString("建筑安装类", "SupplierIdentHelper_0", "pmgt-pmfs-business");//installtype 建筑安装类
    protected String ProjectKind_Materials = ResManager.loadKDString("设备材料类", "SupplierIdentHelper_1", "pmgt-pmfs-business");//materials 设备材料类
    protected String ProjectKind_Othertype = ResManager.loadKDString("其他类", "SupplierIdentHelper_2", "pmgt-pmfs-business");//othertype 其他类

    /**
     * 标识字段
     */
    public static final String[] COLUMNKEY = {"projectkind","bidsection","bidmethod","organization","succeedbidder","biddersort","bidderamt","openbiddate","evaluateresult"};


    /**
     * 招标方式
     */
    protected String Bidmethod_Open = ResManager.loadKDString("公开", "SupplierIdentHelper_3", "pmgt-pmfs-business");//open 公开
    protected String Bidmethod_Invitate = ResManager.loadKDString("邀请", "SupplierIdentHelper_4", "pmgt-pmfs-business");//invitate 邀请
    protected String Bidmethod_Others = ResManager.loadKDString("其他", "SupplierIdentHelper_5", "pmgt-pmfs-business");//others 其他

    /**
     * 组织方式
     */
    protected String Organization_Entrustbidder = ResManager.loadKDString("委托招标", "SupplierIdentHelper_6", "pmgt-pmfs-business");//entrustbidder 委托招标
    protected String Organization_Volumebidder = ResManager.loadKDString("自行招标", "SupplierIdentHelper_7", "pmgt-pmfs-business");//volumebidder 自行招标


    /**
     * Read only when the shared PmfsExcelUtil is first built in exportModelEntry2Task.
     */
    public  String  fileName = ResManager.loadKDString("招标信息", "SupplierIdentHelper_8", "pmgt-pmfs-business");
    public  String  sheetName = ResManager.loadKDString("招标信息列表", "SupplierIdentHelper_9", "pmgt-pmfs-business");
    /**
     * The entries follow the same order as COLUMNKEY, and the column indexes 0 to 8 in
     * getExcelProperties follow it too, so reordering one of the three means reordering all of
     * them.
     */
    public  String[] header = {
            ResManager.loadKDString("招标项分类", "SupplierIdentHelper_25", "pmgt-pmfs-business"),
            ResManager.loadKDString("招标标的（标段）", "SupplierIdentHelper_11", "pmgt-pmfs-business"),
            ResManager.loadKDString("招标方式", "SupplierIdentHelper_12", "pmgt-pmfs-business"),
            ResManager.loadKDString("组织方式", "SupplierIdentHelper_13", "pmgt-pmfs-business"),
            ResManager.loadKDString("中标人", "SupplierIdentHelper_14", "pmgt-pmfs-business"),
            ResManager.loadKDString("中标人在中标建议表中排序", "SupplierIdentHelper_15", "pmgt-pmfs-business"),
            ResManager.loadKDString("中标金额（万元）", "SupplierIdentHelper_16", "pmgt-pmfs-business"),
            ResManager.loadKDString("开标日期", "SupplierIdentHelper_17", "pmgt-pmfs-business"),
            ResManager.loadKDString("评标结果", "SupplierIdentHelper_18", "pmgt-pmfs-business")
    };
	
	/**
	 * Created eagerly when the class loads, so the label fields above are resolved once at that
	 * point and reused by every caller of getInstance.
	 */
	private static SupplierIdentHelper supplierIdentHelper = new SupplierIdentHelper();
	
    public static SupplierIdentHelper getInstance() {
		return supplierIdentHelper;
	}

    /**
     *
     * @param jsonArray
     * 数据行 jsonArray的子元素按照列排列，子列属性：columnKey-列keyId,cellValue-列值
     */
    public void importTask2ModelEntry(IDataModel dataModel, IFormView view, JSONArray jsonArray) {

        //1、获取参数
        DynamicObject model = dataModel.getDataEntity(true);

        // Clearing first makes the import replace all existing rows instead of appending to them.
        DynamicObjectCollection entryEntity = model.getDynamicObjectCollection("entryentity");
        entryEntity.clear();

        //2、数据行
        for (Object row : jsonArray) {
            // Each row must itself be a JSON array whose elements are objects holding columnKey
            // and cellValue.
            JSONArray rowData = JSONArray.parseArray(row.toString());
            //2.1 创建一行数据，并初始化id
            DynamicObject entry = entryEntity.addNew();
            // The id is assigned before any cell is read, so a row gets an id even when its cell
            // list is empty.
            entry.set("id", createID(entry.getDynamicObjectType()));
            //2.2 获取列数据，为列属性赋值
            for (Object column : rowData) {
                JSONObject columnData = JSONArray.parseObject(column.toString());
                //列唯一标识
                String columnKey = columnData.getString("columnKey");
                // 列值
                Object cellValue = columnData.get("cellValue");
                //2.3 将列数据转换成全局一致的格式，定位到具体的字段中
                cellValue = handleCellValue(columnKey, cellValue);
                // The columnKey is used as the field name as it stands, so cell keys must match
                // the entry's field names, such as those in COLUMNKEY.
                entry.set(columnKey, cellValue);
            }
        }

        // Runs once after all rows are written, refreshing the model cache before the view.
        dataModel.updateCache();
        view.updateView();
    }




    /**
     * 创建标识Id
     */
    public Long createID(DynamicObjectType dynamicObjectType) {
        // Generates the id from the entry row's own type.
        return ORM.create().genLongId(dynamicObjectType);
    }

    /**
     * 为列赋值
     */
    protected Object handleCellValue(String columnKey, Object cellValue) {
        // Starting at null means an unmatched label or a failed date parse returns null rather
        // than the raw text.
        Object value = null;
        switch (columnKey) {
            //项目分类
            case "projectkind":
                if (cellValue != null) {
                    // Matched against the labels the export writes. Text that is not one of them
                    // maps to null, so an unknown category leaves the field empty.
                    if (ProjectKind_Installtype.equals(cellValue.toString())) {
                        value = "installtype";
                    } else if (ProjectKind_Materials.equals(cellValue.toString())) {
                        value = "materials";
                    } else if (ProjectKind_Othertype.equals(cellValue.toString())) {
                        value = "othertype";
                    }
                } else {
                    value= cellValue;
                }
            break;
            //招标方式
            case "bidmethod":
                if (cellValue != null) {
                    //招标方式映射成标准编码值

                    if (Bidmethod_Open.equals(cellValue.toString())) {
                        // For example, a cell whose text equals the loaded Bidmethod_Open label
                        // becomes the code "open".
                        value = "open";
                    } else if (Bidmethod_Invitate.equals(cellValue.toString())) {
                        value = "invitate";
                    } else if (Bidmethod_Others.equals(cellValue.toString())) {
                        value = "others";
                    }
                } else {
                    value= cellValue;
                }
            break;
            //组织方式
            case "organization":

                // Only two organization codes exist; any other text yields null.
                if (cellValue != null) {
                    //组织方式映射成标准编码值
                    if (Organization_Entrustbidder.equals(cellValue.toString())) {
                        value = "entrustbidder";
                    } else if (Organization_Volumebidder.equals(cellValue.toString())) {
                        value = "volumebidder";
                    }
                } else {
                    value= cellValue;
                }
            break;
            //开标日期
            case "openbiddate":
                if (cellValue != null) {
                    // A Long cell is stored without conversion.
                    if(cellValue instanceof Long){
                        value = cellValue;
                    }else {//非long类型转换为时间
                        // The dash form yyyy-MM-dd and the slash form yyyy/MM/dd that the tip allows
                        // are parsed here. Long values are passed through unchanged above.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(cellValue.toString().contains("/") ? "yyyy/MM/dd" : "yyyy-MM-dd");
                        try {
                            value = simpleDateFormat.parse(cellValue.toString());
                        } catch (ParseException e) {
                            // The failure is only logged, so the row is still imported with an
                            // empty open-bid date.
                            LOG.error(e);
                        }
                    }
                }else {
                    value = cellValue;
                }
                break;
            //中标人
            case "succeedbidder":
                if (cellValue != null) {
                    // Matches a bd_supplier record on its whole name text and loads only the name
                    // property, which is the value that export later writes back out.
                    DynamicObject supplier = BusinessDataServiceHelper.loadSingle("bd_supplier", "name", new QFilter[]{
                            new QFilter("name", "=", cellValue.toString())
                    });
                    value = supplier;
                }
            break;
            //中标金额
            case "bidderamt":
                if (cellValue != null) {
                    try {
                        // For example, "12.5" parses to the double 12.5 and becomes the BigDecimal
                        // 12.5. Unlike a bad date, non-numeric text stops the import with a
                        // business error.
                        value = BigDecimal.valueOf(Double.parseDouble(cellValue.toString()));
                    }  catch (Exception e) {
                        throw new KDBizException(ResManager.loadKDString("请检查excel文件中“中标金额”列是否包含非数值类型的数据。", "SupplierIdentHelper_26", "pmgt-pmfs-business"));
                    }
                }
            break;
            default:
                // The bid section, bidder rank, evaluation result and any other key are passed
                // through unchanged.
                value = cellValue;
            break;
        }
        return value;
    }

    /**
     * Builds one JSON object keyed by the COLUMNKEY names from a single entry row and appends it
     * to datas.
     */
    protected void handleJsonData(DynamicObject model, DynamicObject entry, JSONArray datas ){
        //行数据集合
        JSONObject jsonObject = new JSONObject();

        // Export always writes the dash form, which import also accepts.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        //设置每行数据  各列的行值
        String kind = null;
        // Reverses the import mapping; an unknown or empty code leaves the cell null.
        if ("installtype".equals(entry.getString("projectkind"))) {
            kind = ProjectKind_Installtype;
        } else if ("materials".equals(entry.getString("projectkind"))) {
            kind = ProjectKind_Materials;
        } else if ("othertype".equals(entry.getString("projectkind"))) {
            kind = ProjectKind_Othertype;
        }
        jsonObject.put("projectkind", kind);
        jsonObject.put("bidsection", entry.get("bidsection"));
        String method = null;
        if ("open".equals(entry.getString("bidmethod"))) {
            method = Bidmethod_Open;
        } else if ("invitate".equals(entry.getString("bidmethod"))) {
            method = Bidmethod_Invitate;
        } else if ("others".equals(entry.getString("bidmethod"))) {
            method = Bidmethod_Others;
        }
        jsonObject .put("bidmethod", method);
        String organization= null;
        if ("entrustbidder".equals(entry.getString("organization"))) {
            organization = Organization_Entrustbidder;
        } else if ("volumebidder".equals(entry.getString("organization"))) {
            organization = Organization_Volumebidder;
        }
        jsonObject .put("organization", organization);

        // Writes the supplier's name, which is the value the import lookup matches on.
        DynamicObject bidder = entry.getDynamicObject("succeedbidder");
        if(bidder!=null){
            jsonObject .put("succeedbidder", bidder.getString("name"));
        }else{
            jsonObject .put("succeedbidder", null);
        }

        jsonObject .put("biddersort", entry.getInt("biddersort"));
        //设置小数点为两位
        BigDecimal bidderAmt = entry.getBigDecimal("bidderamt");
        // Rounds to two decimals, half up, so 12.345 is written as 12.35.
        jsonObject.put("bidderamt",bidderAmt.setScale(2, RoundingMode.HALF_UP));

        // A row with no open-bid date gets a null cell instead of a formatted string.
        if(entry.getDate("openbiddate")!=null){
            String biddate = simpleDateFormat.format(entry.getDate("openbiddate"));
            jsonObject .put("openbiddate",biddate);
        }else{
            jsonObject .put("openbiddate",null);
        }

        jsonObject .put("evaluateresult", entry.getString("evaluateresult"));
        //添加到父集合中
        datas.add(jsonObject);
    }

    private  static  PmfsExcelUtil pmfsExcelUtil = null;
    /**
     *将分录以Excel形式导出
     */
    public void exportModelEntry2Task(IFormView view, DynamicObject model) {

        //分录
        DynamicObjectCollection entryEntity = model.getDynamicObjectCollection("entryentity");
        // Built on the first export only; later exports reuse the same object and its settings.
        if(null==pmfsExcelUtil){
            pmfsExcelUtil= new PmfsExcelUtil(COLUMNKEY,fileName,sheetName,header);
            pmfsExcelUtil.setTipVOList(getExcelProperties());
        }
        JSONArray datas = new JSONArray();
        for (DynamicObject entry : entryEntity) {
            // Null rows are skipped, so they produce no JSON object.
            if (  entry != null ) {
                handleJsonData(model, entry, datas);
            }
        }
        // All of the collected rows are handed over in a single call.
        pmfsExcelUtil.exportModel(view,datas);
    }

    public List<ExcelPropertiesVO> getExcelProperties() {
        // Gives one properties object per column, with indexes 0 to 8 matching the header order.
        // The three coded columns get option lists made of the same labels that import matches,
        // and the other columns get a localized tip text.
        return  Arrays.asList(
                new ExcelPropertiesVO("projectkind", 3,0, null,new String[]{ProjectKind_Installtype, ProjectKind_Materials, ProjectKind_Othertype}),
                new ExcelPropertiesVO("bidsection", 3,1, ResManager.loadKDString("文本", "SupplierIdentHelper_19", "pmgt-pmfs-business")),
                new ExcelPropertiesVO("bidmethod",3,2, null, new String[]{Bidmethod_Open, Bidmethod_Invitate, Bidmethod_Others}),
                new ExcelPropertiesVO("organization",3,3, null, new String[]{Organization_Entrustbidder, Organization_Volumebidder}),
                new ExcelPropertiesVO("succeedbidder", 3,4, ResManager.loadKDString("基础资料：竞标机构名称", "SupplierIdentHelper_20", "pmgt-pmfs-business")),
                new ExcelPropertiesVO("biddersort", 3,5, ResManager.loadKDString("整数", "SupplierIdentHelper_21", "pmgt-pmfs-business")),
                new ExcelPropertiesVO("bidderamt",3,6, ResManager.loadKDString("金额：保留两位小数", "SupplierIdentHelper_22", "pmgt-pmfs-business")),
                new ExcelPropertiesVO("openbiddate",3,7, ResManager.loadKDString("格式：yyyy/MM/dd或yyyy-MM-dd", "SupplierIdentHelper_23", "pmgt-pmfs-business")),
                new ExcelPropertiesVO("evaluateresult", 3,8, ResManager.loadKDString("文本", "SupplierIdentHelper_19", "pmgt-pmfs-business")));
    }
}
