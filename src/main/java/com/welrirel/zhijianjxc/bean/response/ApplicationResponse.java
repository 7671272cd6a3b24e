/*
 * Specializes BaseResponse with ApplicationInfo as its type argument.
 */
package com.welrirel.zhijianjxc.bean.response;

import com.welrirel.zhijianjxc.bean.ApplicationInfo;

public class ApplicationResponse extends BaseResponse<ApplicationInfo> {
}
