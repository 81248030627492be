package app.analysis;

import java.util.List;

/**
 * description：
 *      该接口由文件扫描器提供，用于通知扫描信息，
 * 与文件分析器提供结果存储获取支持。
 */
public interface ScanListener {
    // 当遍历到一个目录，收集了该目录的信息时，回调通知
    void onDirectoryScanned(AnalysisInput batch);

    // 当每次开始扫描时，回调通知执行上文件信息收集
    void onScanStart(List<String> rootPathList);

    // 当结束当前扫描时，回调通知执行文件扫描结果汇总
    void onScanStop();
}
