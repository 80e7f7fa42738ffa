/*
 * Empty ARouter IProvider interface that declares no methods of its own.
 */
package com.galbevo.commonbusiness.services;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface SdkMposService extends IProvider {


}
