/* Shared by every local policy page. PrivacyActivity calls these after the page loads;
   each one fills its element only if the page has it. */
function fillId(id, v) {
  var e = document.getElementById(id);
  if (e) e.textContent = v;
}
function setOSVersion(v) { fillId('os_version', v); }
function setAppVersion(v) { fillId('app_version', v); }
function setPhoneModel(v) { fillId('phone_model', v); }
function setPhoneBrand(v) { fillId('phone_brand', v); }
function setSDKVersion(v) { fillId('sdk_version', v); }
function setCompany(v) {
  var l = document.getElementsByClassName('company');
  for (var i = 0; i < l.length; i++) l[i].textContent = v;
  fillId('company', v);
}
function textModify(v) {
  var l = document.getElementsByClassName('app-name');
  for (var i = 0; i < l.length; i++) l[i].textContent = v;
  fillId('app_name', v);
}
function setVipContent(v) { fillId('vip_content', v); }
function setNotice(v) { fillId('notice', v); }
function setQQ(v) { fillId('qq', v); }
