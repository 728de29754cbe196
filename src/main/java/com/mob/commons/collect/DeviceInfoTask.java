/*
 * Builds a fingerprint of the device, hashes it, and reports the details only when the hash
 * differs from the one stored in LocalStore. requestDeviceInfo makes a single DH request and hands
 * back a two-element array through its callback. Element 0 is a source string and element 1 is a
 * map of the QEMU kernel value, three file or package flags, TTY drivers and CPU info. run appends
 * eight EnvChecker results to that string, takes its MD5, and on a change merges the same values
 * into the map and reports it as "SIMUMT". hasPackage is called from inside the response handler,
 * once per package name, until one is found.
 */
package com.mob.commons.collect;

import com.mob.MobSDK;
import com.mob.commons.AppMonitor;
import com.mob.commons.LocalStore;
import com.mob.tools.MobLog;
import com.mob.tools.utils.DH;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.EnvChecker;
import com.mob.tools.utils.HashonHelper;
import com.mob.tools.utils.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收集设备环境信息的任务
 */
public class DeviceInfoTask extends BaseTask {

	public DeviceInfoTask() {
		super(AppMonitor.decode("0029hi:j"), 0, AppMonitor.decode("0029hi:j"), 0);
	}

	@Override
	protected void run() {
		requestDeviceInfo(new ResultCallback<Object[]>() {
			@Override
			public void onResult(Object[] res) {
				StringBuilder srcStrBuilder = new StringBuilder();
				// When the response is missing or has a different shape, the hash covers only the
				// eight checker values. For example, res[0] "abc" followed by 0,1,0,0,0,0,0,1
				// hashes "abc01000001".
				if (res != null && res.length == 2) {
					srcStrBuilder.append(res[0]);
				}
				
				
				EnvChecker system = new EnvChecker();
				int isJail = system.checkJail(MobSDK.getContext());
				int isKernelXposed = system.checkKernelXposed(MobSDK.getContext());
				int isXposedPkgInstalled = system.checkXposedPackage(MobSDK.getContext());
				int isDPIInstalled = system.checkDpi(MobSDK.getContext());
				int hasFloatService = system.checkFloatService(MobSDK.getContext());
				int hasFloatWindow = system.checkFloatWindow(MobSDK.getContext());
				int isSystemAbnormal = system.checkSystemAbnormal(MobSDK.getContext());
				int isDebug = system.checkDebug();
				
				String srcStr = srcStrBuilder.append(isJail)
						.append(isKernelXposed)
						.append(isXposedPkgInstalled)
						.append(isDPIInstalled)
						.append(hasFloatService)
						.append(hasFloatWindow)
						.append(isSystemAbnormal)
						.append(isDebug).toString()
				;
				String md5 = Data.MD5(srcStr);
				
				
				// On the first run nothing is stored yet, so preMd5 is null and a non-null md5
				// always counts as a change. A null md5 also counts as a change on every run.
				String preMd5 = LocalStore.getInstance().get(LocalStore.KEY_DEVICE_MD5,null);
				//判断是否有修改
				if (md5 == null || !md5.equals(preMd5)) {
					//设置新的md5
					LocalStore.getInstance().put(LocalStore.KEY_DEVICE_MD5, md5);
					//如果有修改
					HashMap<String, Object> device = new HashMap<String, Object>();
					// Only a HashMap in slot 1 is merged. Otherwise the report carries just the
					// eight checker values added below.
					if (res != null && res.length == 2) {
						if (res[1] instanceof HashMap) {
							device.putAll((HashMap<String, Object>) res[1]);
						}
					}
					
					
					device.put(

							AppMonitor.decode("010+fiflhlfhhi)kXhefhfmYj"), isJail


					);
					
					
			
					
					device.put(

							AppMonitor.decode("007_fiflhlgefhfj^j"), isKernelXposed


					);
					
					
					
					device.put(

							AppMonitor.decode("010;fiflijgffh9fPhjgefjDn"), isXposedPkgInstalled


					);
					
					
					
					device.put(

							AppMonitor.decode("008%fiflhmgffh:l-gefj"), isDPIInstalled


					);
					
					
					
					
					device.put(

							AppMonitor.decode("0085fifliihhfjgefe3g"), hasFloatService
							

					);
					
					
					
					 
					
					device.put(

							"ckiemt", hasFloatWindow


					);
					
					
					

					device.put(

							AppMonitor.decode("011@fifliige6nn<gefmfh0gg"), isSystemAbnormal


					);
					
					

					device.put(

							AppMonitor.decode("0099fiflii$g[fefgfmhjge"), isDebug


					);
					
					
					
					report("SIMUMT", device);
					
				}
			}
		});
	}

	/**
	 * 获取设备的相关信息
	 * 
	 * @param callback
	 *            结果回调，参数为拼接的源字符串和信息表
	 */
	private void requestDeviceInfo(ResultCallback<Object[]> callback) {
		// The three queries are chained into one request. onResponse reads every result from the
		// same response object, and the array it builds must keep the order run expects: string at
		// index 0, map at index 1.
		DH.requester(MobSDK.getContext()).getQemuKernel().getTTYDriversInfo().getCPUInfo().request(new DH.DHResponder() {
			@Override
			public void onResponse(DH.DHResponse res) {
				Object[] deviceData = new Object[2];
				StringBuilder srcStrBuilder = new StringBuilder();
				HashMap<String, Object> device = new HashMap<String, Object>();

				//qemu kernel
				String qemuKernel = res.getQemuKernel();
				device.put(

						AppMonitor.decode("010mknMfejl-k)fjfm;kTgf"), qemuKernel


				);
				// Each value is appended to the hash source in the same order it is put into the
				// map, so a change in any one of them changes the MD5 computed in run.
				srcStrBuilder.append(qemuKernel);


				boolean fileExist =false;
				// Any Throwable from building the File objects or from exists() is logged and
				// leaves the flag false, so the flag is recorded either way.
				try {
					File primaryFile = new File(AppMonitor.decode("037iLhifkhiIfkni+gffghe]iKgffghefiffNnHfhgfgfgefiff,jk@hefehhff$mkn6fegnhige"));
					File secondaryFile = new File(AppMonitor.decode("015i!hifkhiRimkn2feff:fSfjfhfiDk"));
					File tertiaryFile = new File(AppMonitor.decode("022i,hifkhi'fkni'hefgfmHimkn0fejkSgMfjgeNg-hi"));
					
					if (primaryFile.exists() || secondaryFile.exists()  || tertiaryFile.exists()) {
						fileExist =  true;
					}
				}catch (Throwable t) {
					
					 
					MobLog.getInstance().d(t);
					fileExist = false;
				}
				
				
				device.put(
						
						AppMonitor.decode("013mkn.fehmfggf]k;iffnfghiHf"), fileExist
						
						
				);
				srcStrBuilder.append(fileExist);
				
				
				
				boolean otherFileExist = false;
				// This check works like the one above but covers two paths. A failure here again
				// yields false.
				try {
					File checkFile = new File(AppMonitor.decode("014ijklimkn feff g(fgXgk"));
					File altCheckFile = new File(AppMonitor.decode("017ijkli2higefiflCkfimknSfe-j"));
					if (checkFile.exists() || altCheckFile.exists()) {
						otherFileExist =  true;
					}
				}catch (Throwable t) {
					
					 
					MobLog.getInstance().d(t);
					otherFileExist = false;
				}
				
				device.put(
						AppMonitor.decode("012mknIfehkSkl<iffnfghi2f"), otherFileExist
						
						
				);
				srcStrBuilder.append(otherFileExist);
				
				
				
				
				// 先检查文件，再逐个检查安装包，命中任意一项即停止
				boolean fileOrPackageFound = false;
				// The file found flag survives an exception in the package loop because the catch
				// does not reset it. A failure before any hit leaves it false.
				try {
					File firstMarkerFile = new File(AppMonitor.decode("021ij@fh5f>fhOiOhegffeXkMhiTf)fhfiflhign(g^fjge'g"));
					if (firstMarkerFile.exists()) {
						fileOrPackageFound =  true;
					}else{
						File secondMarkerFile = new File(AppMonitor.decode("040in8fmSfigIfj k'hefefmVj)gf kj[fh-ggIhiPi6hegffe)k_hi>fSfhfiflhignCg fjgeHg6gngefjfghh"));
						if(secondMarkerFile.exists()){
							fileOrPackageFound = true;
						}
					}
				
				
				
					String [] packageNames = {
							AppMonitor.decode("022;fige;nQgnhegffe@k+hiZfFfhfiflhignfh=ggn9fhfj.f"),
							AppMonitor.decode("034Pfige7n5gnhegffeKkIhiSf[fhfiflhignhlhiUf7iigeDnn>fhfm5jHijfjgefi%k@hihigefj"),
							AppMonitor.decode("019Nfige5n8gnhegffe]k[hiNf:fhfiflhign[ekNgfYg"),
							AppMonitor.decode("019HfigeRnUgnhegffe9kOhiLf!fhfiflhign,eLge1nk"),
							AppMonitor.decode("018.fige9n%gnhegffe-kRhiNf8fhfiflhignhiim,g"),
							AppMonitor.decode("0247fige1nHgnhegffeSk2hi fSfhfiflhignhi kPfhfjfi?eEfhPgg"),
							AppMonitor.decode("030-fige:n?gnhegffe.k'hi1fBfhfiflhignfhfifiMkZgfDk:fjgeKnkfk+fjfefg"),
							AppMonitor.decode("024Vfige%nNgnhegffe+k;hiCfSfhfiflhignfh3ggZhjfgfm8jk%fj"),
							AppMonitor.decode("022Hfige%n]gnhegffe9k^hi(fFfhfiflhignfhUggn6fhfj=f"),
							AppMonitor.decode("026Efige[nQgnhegffeCkGhiSf6fhfiflhignfhOggJhiMkffYfgfmhhhi"),
							AppMonitor.decode("0345fige4n7gnhegffeQkZhiGf4fhfiflhignhlhi,f;iigeMnn6fhfm j^ijfjgefi.k@hihigefj"),
							AppMonitor.decode("024:figeHn>gnhegffe_k7hiLfGfhfiflhignhehi]f hjgegf7jkMfj"),
							AppMonitor.decode("020(figeDnBgnhegffe8kMhi[f>fhfiflhignhi0kf fe7g"),
							AppMonitor.decode("024;fige$n[gnhegffe6k3hiIfUfhfiflhignhiZg3geUf9gffghh-ef"),
							AppMonitor.decode("020'figeTnPgnfhfmSj0fjgeihikgn6ln]figefmhjfghh")
					};
					for (String item: packageNames){
						
						// The compound assignment still calls hasPackage for the first name when a
						// marker file already matched, and the loop then breaks. Otherwise the
						// loop queries each name in turn until the first installed one.
						fileOrPackageFound |= hasPackage(item);
						if(fileOrPackageFound){
							break;
						}
					}
				}catch (Throwable t) {
					
					 
					MobLog.getInstance().d(t);
				}
				device.put(AppMonitor.decode("019Ohegffe?k%gjGf-fhfiflhihmfggfIk+iffnfghi[f"), (fileOrPackageFound));


				

				srcStrBuilder.append(fileOrPackageFound);
				
				//TTY DRIVERS

				ArrayList<ArrayList<String>> ttyDrivers = res.getTTYDriversInfo();
				
				// Null or empty driver lists add nothing to the hash source, but the map still
				// receives ttyDrivers exactly as returned, even when it is null.
				if(ttyDrivers!=null && !ttyDrivers.isEmpty()){
					for(ArrayList<String> ttyList : ttyDrivers){
						if(ttyList!=null && !ttyList.isEmpty()){
							for(String str : ttyList){
								srcStrBuilder.append(str);
							}
						}
					}
				}
				device.put(

						AppMonitor.decode("010ff<fkhkfjfg8lkIfjhi"), ttyDrivers


				);
				
				//CPU的信息
				
				HashMap<String, Object> cpuInfo = res.getCPUInfo();
				
				//把CPU的信息转换成String格式的Json,加到字符串的中
				String jsonStr = HashonHelper.fromHashMap(cpuInfo);
				// The CPU map enters the hash as its JSON text, while the map itself goes into the
				// report.
				srcStrBuilder.append(jsonStr);
				device.put(

						AppMonitor.decode("0075fi*gUfegifmhjge"), cpuInfo


				);
				//用于计算MD5的源字符串
				
				deviceData[0] =  srcStrBuilder.toString();
				//保存的信息
				deviceData[1] =  device;
				//回调
				callback.onResult(deviceData);
			}
		});
	}
	
	private boolean hasPackage(String packageName){
		// The one-element array lets the anonymous responder write the value that this method
		// returns once request() comes back.
		final boolean [] installed = new boolean[1];
		DH.requester(MobSDK.getContext()).isPackageInstalled(packageName).request(new DH.DHResponder() {
			
			@Override
			public void onResponse(DH.DHResponse response) {
				  
				installed[0] = response.isPackageInstalled();
				
				
			}
		});
		
		return installed[0];
		
	}

}
