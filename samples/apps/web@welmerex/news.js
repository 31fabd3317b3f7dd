function hello() {
	var tip = document.getElementById("tip");
	tip.setText("服务器上的脚本");
	tip.init();
	tip.show(false);
}
